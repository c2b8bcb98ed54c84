/*
 * Drives the home screen under Robolectric to check update prompting. A pushed app_updates message
 * with version 90 shows the update menu item at once and, after the main looper advances two
 * seconds, an "Update available" dialog whose positive button opens HomeMenuTest.STORE. With only
 * the remote config default of 82, the version is stored in AppSettings and neither the item nor a
 * dialog appears.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.Toolbar;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.firebase.RemoteConfigHelper;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.media.AppSettings;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check and remote config. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The update item lives in the toolbar's menu, so both tests look it up there.
     */
    static Menu menu(Activity_StickerPacks home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void pushedNewerVersionShowsUpdateItemAndDialogAfterResume() {
        PushMessageTest.receive("/topics/app_updates", Map.of("version", "90"), null);
        Activity_StickerPacks home = HomeMenuTest.home();
        assertNotNull(menu(home).findItem(R.id.action_update));
        // No dialog is shown yet: it only appears once the main looper's clock moves on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // idleFor advances the looper clock and runs the delayed tasks that fall due within two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeMenuTest.STORE, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void remoteConfigDefaultVersionIsRecordedAndHidesUpdateAt82() {
        Activity_StickerPacks home = HomeMenuTest.home();
        RemoteConfigHelper config = RemoteConfigHelper.create(home);
        assertEquals("82", config.getRemoteConfig().getString("current_app_version"));
        boolean[] fetched = {false};
        // fetched is asserted right after the call, so the callback must run before fetch returns
        // here.
        config.fetch(() -> fetched[0] = true);
        assertTrue(fetched[0]);

        assertEquals(82, new AppSettings(home).getLatestVersion());
        assertNull(menu(home).findItem(R.id.action_update));
        // Waits three seconds, longer than the delay the first test needed, to show that no
        // delayed dialog turns up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
