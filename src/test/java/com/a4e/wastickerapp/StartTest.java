/*
 * Launches the entry activity with a JSON string in its "data" extra. It then checks that the
 * activity subscribed to the app_updates topic, started the home screen with the same extra and
 * finished itself.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.a4e.wastickerapp.ui.Activity_Entry;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The launcher subscribes to updates, fetches the token and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHomeWithExtrasAfterToken() {
        Intent launch = new Intent().putExtra("data", "{\"k\":1}");
        Activity_Entry entry = Robolectric.buildActivity(Activity_Entry.class, launch).setup().get();

        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().getTopics().contains("app_updates"));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(Activity_StickerPacks.class.getName(), next.getComponent().getClassName());
        // The extra is passed on as the same string, not parsed.
        assertEquals("{\"k\":1}", next.getStringExtra("data"));
        assertTrue(entry.isFinishing());
    }
}
