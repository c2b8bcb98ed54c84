/*
 * Checks when ads appear. The banner on the import-details screen stays visible through pause and
 * resume. An interstitial is opened after an import, and after that the screen finishes with
 * RESULT_OK. After an add on the home screen an interstitial is also opened, but home stays open.
 * An interstitial that is already loaded is not requested again on a second start.
 * AdController.interstitialOpened is a static flag, so the tests clear it before each action they
 * check.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.packs.Activity_ImportPacksDetails;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.media.AdController;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The banner follows the screen; the interstitial after an import closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsAndInterstitialAfterImportFinishesScreen() throws Exception {
        Hosts.install();
        // Opens the details of bundled pack 1 at the app's own content provider.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Activity_ImportPacksDetails.class)
                .putExtra("sticker_pack_authority", "com.a4e.vsk.wastickerapp.stickercontentprovider")
                .putExtra("sticker_pack_id", "1");
        ActivityController<Activity_ImportPacksDetails> screen = Robolectric.buildActivity(Activity_ImportPacksDetails.class, open).setup();
        Activity a = screen.get();
        View banner = a.findViewById(R.id.adViewBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Pausing and resuming must leave the banner shown.
        screen.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Clears the shared static flag so only this import can set it.
        AdController.interstitialOpened = false;
        a.findViewById(R.id.import_now).performClick();
        // Waits at most 200 × 50 ms = 10 s for the screen to finish. Each pass idles the main
        // looper so posted callbacks run, and the loop stops as soon as the activity is finishing.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AdController.interstitialOpened);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void interstitialAfterAddLeavesHomeOpen() {
        Activity_StickerPacks home = HomeMenuTest.home();
        home.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        AdController.interstitialOpened = false;
        // A RESULT_OK with no data is enough to trigger the interstitial after an add.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(AdController.interstitialOpened);
        // Unlike the import screen, home is not closed by the ad.
        assertFalse(home.isFinishing());
    }

    /** A ready interstitial is kept: starting again asks for no new ad. */
    @Test
    public void readyInterstitialIsNotReloaded() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AdController ads = new AdController(ctx, new AdView(ctx), null);
        // A one-element array, so the anonymous subclass below can increment the count.
        int[] loads = {0};
        // Replaces the private interstitialAd with a subclass that counts loadAd calls and then
        // loads as usual.
        Field ad = AdController.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(ads, new InterstitialAd(ctx) {
            @Override
            public void loadAd(AdRequest request) {
                loads[0]++;
                super.loadAd(request);
            }
        });
        ads.start();
        ads.start();
        // Two starts lead to a single load request: the second start finds an ad already there.
        assertEquals(1, loads[0]);
    }
}
