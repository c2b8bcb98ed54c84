/*
 * Covers the logging side of the app. FileLogger appends one line per call to the main log. The
 * crash handler writes the stack trace to a separate exception log and then passes the throwable
 * to the handler that was the default before it. The error report dialog mails device details with
 * a zip of the info text, logcat and both logs. The first test changes CrashHandler's private
 * statics and the process-wide default handler, and restores all three in finally so later tests
 * see the original setup.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.Activity_Help;
import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.media.CrashHandler;
import app.media.FileLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The log files, the crash handler and the error report dialog. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Test
    public void errorsAreAppendedAndCrashesLoggedThenHandedOn() throws Exception {
        // Saves the default handler and CrashHandler's two statics so that finally can put them
        // back.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Field captured = CrashHandler.class.getDeclaredField("captured");
        Field previous = CrashHandler.class.getDeclaredField("previousHandler");
        captured.setAccessible(true);
        previous.setAccessible(true);
        Object wasCaptured = captured.get(null);
        Object wasPrevious = previous.get(null);
        Throwable[] handedOn = {null};
        try {
            // With captured cleared, starting Activity_Help installs the crash handler again. It
            // then records the lambda below as the previous handler, which the hand-on assertion
            // depends on.
            captured.set(null, false);
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            Robolectric.buildActivity(Activity_Help.class).setup();
            File log = new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp.log");
            // Deleting the log first lets the line count start at zero.
            log.delete();
            FileLogger.logError("Tag", "first");
            FileLogger.logError("Tag", "second");
            List<String> lines = Files.readAllLines(log.toPath());
            assertEquals(2, lines.size());
            // Each line is a prefix followed by " Tag: message", written in call order.
            assertTrue(lines.get(0).endsWith(" Tag: first") && lines.get(1).endsWith(" Tag: second"));

            RuntimeException crash = new RuntimeException("kaboom");
            // Calls the handler that is now the default, which is the crash handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            String trace = Files.readString(new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp_exception.log").toPath());
            assertTrue(trace.contains("kaboom"));
            // The saved trace includes a frame from this test class, so it is the full stack, not
            // only the message.
            assertTrue(trace.contains("at " + getClass().getName()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            captured.set(null, wasCaptured);
            previous.set(null, wasPrevious);
        }
    }

    @Test
    public void errorReportDialogMailsDeviceInfoAndZip() throws Exception {
        Activity_StickerPacks home = HomeMenuTest.home();
        // A mail app that handles mailto gives the send-email chooser an entry to click.
        HomeMenuTest.installApp("com.mail", Intent.ACTION_SENDTO, "mailto");
        FileLogger.logError("Tag", "first");
        // Writes to both logs so each one appears in the zip.
        FileLogger.error("Tag", "second", new RuntimeException("kaboom"));
        BaseActivity.ErrorReportDialog.newInstance(R.string.title_validation_error, "Pack rejected")
                .show(home.getSupportFragmentManager(), "error");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.title_validation_error), shadowOf(dialog).getTitle().toString());
        assertEquals("Pack rejected", shadowOf(dialog).getMessage().toString());

        // The neutral button starts sending the report.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.send_email), shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        // The subject comes from the report itself and is not the dialog title.
        assertEquals("Unable to Add Stickers", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Caller Package: com.a4e.vsk.wastickerapp"));
        assertTrue(body.contains("Error: Pack rejected"));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String name = zip.getLastPathSegment();
        assertTrue(name.startsWith("wa_error_report_") && name.endsWith(".zip"));
        try (ZipInputStream in = new ZipInputStream(home.getContentResolver().openInputStream(zip))) {
            // The entries come in a fixed order: the info text, logcat, the main log, the
            // exception log, and nothing after.
            assertTrue(in.getNextEntry().getName().startsWith("wa_error_info_"));
            assertTrue(new String(in.readAllBytes()).contains("Error: Pack rejected"));
            assertTrue(in.getNextEntry().getName().startsWith("wa_error_logcat_"));
            assertEquals("com.a4e.vsk.wastickerapp.log", in.getNextEntry().getName());
            assertEquals("com.a4e.vsk.wastickerapp_exception.log", in.getNextEntry().getName());
            assertNull(in.getNextEntry());
        }
    }
}
