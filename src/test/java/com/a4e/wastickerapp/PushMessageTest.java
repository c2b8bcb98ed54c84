/*
 * Feeds remote messages straight into the messaging service and inspects the one notification it
 * posts: its title and text, and the saved intent behind its content PendingIntent. A plain
 * notification opens the launcher activity with the message data. Update messages, sent to the
 * app_updates topic or naming another package, open a store link instead.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.a4e.wastickerapp.firebase.Firebase_MessagingService;
import com.a4e.wastickerapp.ui.Activity_Entry;
import com.google.firebase.messaging.RemoteMessage;

import app.media.AppSettings;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages become notifications. (An "image" URL can't be fetched here.) */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** The service receives the message; returns the notification it posted. */
    static Notification receive(String from, Map<String, String> data, RemoteMessage.Notification notification) {
        Firebase_MessagingService service = Robolectric.buildService(Firebase_MessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications first lets the size check below count only the one posted
        // for this message.
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage(from, data, notification));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    static String text(Notification n, String key) {
        // Throws if the extra is absent, since Bundle.getCharSequence then returns null.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void messageBecomesNotificationOpeningTheAppWithItsData() {
        Notification n = receive("/topics/news", Map.of("k", "v"), new RemoteMessage.Notification("Hi", "New packs"));
        assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
        assertEquals("New packs", text(n, Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity_Entry.class.getName(), open.getComponent().getClassName());
        // The message's data map comes back as a Bundle under the "data" extra, with key k still
        // holding v.
        assertEquals("v", open.getBundleExtra("data").getString("k"));
    }

    @Test
    public void updateMessagesOpenTheStorePageAndRecordTheVersion() {
        Context app = RuntimeEnvironment.getApplication();
        // A data-only message to the update topic takes its title from the data, and its version
        // 95 is stored so that AppSettings reads it back as the latest version.
        Notification n = receive("/topics/app_updates", Map.of("title", "Update", "body", "b", "version", "95"), null);
        assertEquals("Update", text(n, Notification.EXTRA_TITLE));
        assertEquals(HomeMenuTest.STORE, shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertEquals(95, new AppSettings(app).getLatestVersion());

        // A sender that is not a topic, carrying a packageName, gets the fallback app title and a
        // market link built from that package name.
        n = receive("12345", Map.of("packageName", "com.other", "body", "b"), null);
        assertEquals("WA Sticker App", text(n, Notification.EXTRA_TITLE));
        assertEquals("market://details?id=com.other", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }
}
