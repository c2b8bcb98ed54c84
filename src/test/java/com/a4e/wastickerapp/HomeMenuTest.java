/*
 * Checks the home screen's menu and holds helpers other tests reuse. home() builds the home screen
 * and idles the main looper for one second so loading can finish. installApp() adds an activity
 * with a matching intent filter, so implicit intents for that action and scheme resolve. The tests
 * cover rate, help, privacy, share, donate and send-error-logs. Donate is shown only when an app
 * handles the upi scheme. Sending error logs shows a toast when both logs are missing; otherwise
 * it zips the logs and mails the zip through the chosen app.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.Activity_Help;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.media.FileLogger;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * The store page the rate item is expected to open.
     */
    static final String STORE = "market://details?id=com.a4e.vsk.wastickerapp";

    /**
     * Installs the hosts, builds the home screen and lets one second of posted work run before
     * returning it.
     */
    static Activity_StickerPacks home() {
        Hosts.install();
        Activity_StickerPacks a = Robolectric.buildActivity(Activity_StickerPacks.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_StickerPacks.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** Plays an installed app with a launcher activity that takes the given action and scheme. */
    static void installApp(String pkg, String action, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Hosts.installApp registers the package and returns the component the filter is attached
        // to.
        ComponentName c = Hosts.installApp(pkg);
        IntentFilter f = new IntentFilter(action);
        // Activities are only found for implicit intents when their filter has CATEGORY_DEFAULT,
        // so the filter adds it.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, f);
    }

    @Test
    public void menuOpensStorePageHelpPrivacyAndShare() {
        Activity_StickerPacks a = home();
        ShadowActivity s = shadowOf(a);
        s.clickMenuItem(R.id.action_rate);
        assertEquals(STORE, s.getNextStartedActivity().getDataString());

        s.clickMenuItem(R.id.action_help);
        Activity_Help help = Robolectric.buildActivity(Activity_Help.class, s.getNextStartedActivity()).setup().get();
        ViewGroup container = help.findViewById(R.id.flContainerRootView);
        // The help text sits in the first child of the container's first child.
        TextView text = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());

        s.clickMenuItem(R.id.action_privacy);
        assertEquals("https://privacypolicies.com/privacy/view/PRIVACY_POLICY_ID", s.getNextStartedActivity().getDataString());

        s.clickMenuItem(R.id.action_share);
        Intent chooser = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void donateNeedsUpiApp() throws Exception {
        Activity_StickerPacks a = home();
        Toolbar bar = a.findViewById(R.id.toolbar);
        // Without a UPI app the donate item is hidden, and calling it anyway only shows a toast.
        assertFalse(bar.getMenu().findItem(R.id.action_donate).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_donate);
        assertEquals("Sorry, You cannot make a donation. Please use any UPI payment app!", ShadowToast.getTextOfLatestToast());

        installApp("com.upi", Intent.ACTION_VIEW, "upi");
        // Rebuilding the menu after the install makes the item visible; the idle lets the rebuild
        // run.
        a.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(R.id.action_donate).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_donate);
        Uri pay = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("upi://pay", pay.getScheme() + "://" + pay.getAuthority());
        assertEquals("INR", pay.getQueryParameter("cu"));
    }

    @Test
    public void sendErrorLogsZipsThemForEmailOrSaysNone() throws Exception {
        Activity_StickerPacks a = home();
        // With both logs gone, the action only shows the no-log toast.
        new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp.log").delete();
        new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp_exception.log").delete();
        shadowOf(a).clickMenuItem(R.id.action_send_error);
        assertEquals(a.getString(R.string.no_error_log_found), ShadowToast.getTextOfLatestToast());

        FileLogger.logError("T", "boom");
        installApp("com.mail", Intent.ACTION_SENDTO, "mailto");
        shadowOf(a).clickMenuItem(R.id.action_send_error);
        // The log files are zipped into exactly one ERROR_LOG*.zip in the log folder.
        File[] zips = new File(FileLogger.logDir).listFiles((d, n) -> n.startsWith("ERROR_LOG") && n.endsWith(".zip"));
        assertEquals(1, zips.length);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.send_email), shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The app was registered for SENDTO with mailto, but the intent started is an ACTION_SEND
        // aimed at the chosen package.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.mail", mail.getPackage());
        assertEquals("WA Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith(zips[0].getName()));
        try (ZipInputStream zip = new ZipInputStream(a.getContentResolver().openInputStream(stream))) {
            // The zip's first entry is the main log.
            assertEquals("com.a4e.vsk.wastickerapp.log", zip.getNextEntry().getName());
        }
    }
}
