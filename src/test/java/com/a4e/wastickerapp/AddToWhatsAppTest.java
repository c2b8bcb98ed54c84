/*
 * Drives the add button on the home list and checks what gets sent to WhatsApp and what comes
 * back. It covers the intent that is sent and the chooser shown when several WhatsApp variants are
 * installed. It also covers the dimmed button on packs with too few or too many stickers, and a
 * single retry with the default provider authority after a validation error. Each test starts from
 * LocalPacks.reset(). Results come back through answer(), which runs StickerPackActivity on the
 * sent intent and returns its result to the home screen.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;
import com.whatsapp.StickerPackActivity;

import app.media.AdController;
import app.media.AppSettings;
import app.sticker.model.PackageChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a pack to WhatsApp from the home screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AddToWhatsAppTest {
    /**
     * The provider authority expected whenever no other authority has been remembered for the
     * target package.
     */
    private static final String AUTHORITY = PackageChooser.PROVIDER_AUTHORITIES[0];
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalPacks.reset();
    }

    /**
     * Finds the row whose pack name matches packName in the home list, then returns that row's add
     * button.
     */
    private static View addButton(Activity home, String packName) {
        return ImagePacks.row(home.findViewById(R.id.rvStickerPacks), packName).findViewById(R.id.add_to_whatsapp_button);
    }

    /** WhatsApp (its stand-in) answers the started intent, and its result goes back to the screen. */
    private static void answer(Activity app, Intent sent) {
        // Gives the activity a copy of the intent, so the recorded intent stays unchanged for the
        // receiveResult call.
        StickerPackActivity wa = Robolectric.buildActivity(StickerPackActivity.class, new Intent(sent)).setup().get();
        // Returns the activity's result code and data to the home screen as the result of the
        // intent it started.
        shadowOf(app).receiveResult(sent, shadowOf(wa).getResultCode(), shadowOf(wa).getResultIntent());
        // Lets work posted while handling the result run before the test checks anything.
        LocalPacks.idle();
    }

    @Test
    public void addFromHomeEnablesPackRecordsAuthorityAndShowsInterstitial() {
        Hosts.install();
        Activity_StickerPacks home = LocalPacks.home();
        addButton(home, "Shapes").performClick();

        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        // The first attempt uses request code 100; the retry after a validation error uses 101.
        assertEquals(100, sent.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        // "1" is the identifier of the bundled "Shapes" pack.
        assertEquals("1", sent.intent.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, sent.intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Shapes", sent.intent.getStringExtra("sticker_pack_name"));

        answer(home, sent.intent);
        // Added packs are recorded as authority + "/" + pack identifier.
        assertTrue(StickerPackActivity.ADDED_PACKS.contains(AUTHORITY + "/1"));
        // After a successful add, the authority that worked is remembered for the com.whatsapp
        // package.
        assertEquals(AUTHORITY, new AppSettings(ctx).getAuth("com.whatsapp", "none"));
        assertTrue(AdController.interstitialOpened);
    }

    @Test
    public void addButtonRefusesTooFewAndTooManyStickersWithMessage() throws Exception {
        Hosts.install();
        // Two stickers is too few and 31 too many; each case dims the button to its own alpha.
        ImagePacks.make(ctx, "Two", 2);
        ImagePacks.make(ctx, "Many", 31);
        Activity_StickerPacks home = LocalPacks.home();

        refused(home, "Two", 0.32f, R.string.error_less_stickers_info);
        refused(home, "Many", 0.31f, R.string.error_more_stickers_info);
        // Neither refused click starts an activity for a result.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    private void refused(Activity home, String packName, float alpha, int message) {
        View button = addButton(home, packName);
        // The button is dimmed but still clickable; the click shows a toast instead of starting
        // WhatsApp.
        assertEquals(packName, alpha, button.getAlpha(), 0f);
        button.performClick();
        assertEquals(packName, ctx.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserErrorWithoutWhatsAppAndListForSeveralVariants() {
        Activity_StickerPacks home = LocalPacks.home(); // no WhatsApp installed: nothing has the pack
        // Without WhatsApp the button is not dimmed; the missing app is reported only on click.
        assertEquals(1f, addButton(home, "Shapes").getAlpha(), 0f);
        addButton(home, "Shapes").performClick();
        LocalPacks.idle();
        // The report is shown as an ErrorReportDialog fragment tagged "helper error".
        assertTrue(home.getFragmentManager().findFragmentByTag("helper error") instanceof BaseActivity.ErrorReportDialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.error_adding_sticker_pack_no_wa), shadowOf(error).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        error.dismiss();

        // With two variants installed, the click shows a list to choose from instead of sending
        // right away.
        Hosts.installApp("com.whatsapp.w4b");
        Hosts.installApp("com.gbwhatsapp");
        addButton(home, "Shapes").performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // Item 1 is com.gbwhatsapp, whose action and authority sit at index 2 of the
        // PackageChooser arrays. List position and array index are therefore different numbers.
        shadowOf(list).clickOnItem(1);
        Intent sent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.gbwhatsapp", sent.getPackage());
        assertEquals(PackageChooser.ENABLE_ACTIONS[2], sent.getAction());
        assertEquals(PackageChooser.PROVIDER_AUTHORITIES[2], sent.getStringExtra("sticker_pack_authority"));
    }

    @Test
    public void validationErrorRetriesOnceWithFallbackThenShowsErrorReport() {
        Hosts.install();
        // The remembered authority is tried before the default one.
        AppSettings.recordAuth(ctx, "com.whatsapp", "com.example.gone.provider"); // remembered earlier
        Activity_StickerPacks home = LocalPacks.home();
        addButton(home, "Shapes").performClick();
        ShadowActivity.IntentForResult first = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.example.gone.provider", first.intent.getStringExtra("sticker_pack_authority"));
        answer(home, first.intent); // WhatsApp cannot read the pack there: validation_error

        ShadowActivity.IntentForResult retry = shadowOf(home).getNextStartedActivityForResult();
        // The single retry uses code 101 and falls back to AUTHORITY.
        assertEquals(101, retry.requestCode);
        assertEquals(AUTHORITY, retry.intent.getStringExtra("sticker_pack_authority"));
        // The retry fails too, this time with a validation_error message.
        shadowOf(home).receiveResult(retry.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "pack rejected"));
        LocalPacks.idle();

        // There is no third attempt. The second failure ends in the error dialog, which shows the
        // message WhatsApp returned, and no interstitial is shown.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertTrue(home.getFragmentManager().findFragmentByTag("validation error") instanceof BaseActivity.ErrorReportDialog);
        assertEquals("pack rejected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AdController.interstitialOpened);
    }
}
