package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPackDetails;
import com.whatsapp.StickerPackActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: home and details ask WhatsApp's whitelist provider whether a pack is added. An added
 * pack's add button is dimmed to the "already added" state (alpha 0.30) and a tap only says so;
 * a pack not added keeps it at full alpha and a tap sends the pack to WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalPacks.reset();
        Hosts.install();
    }

    @After
    public void tearDown() {
        LocalPacks.reset();
    }

    private static void assertAddButton(Activity screen, View button, boolean added, String id) {
        assertEquals(id, added ? 0.30f : 1f, button.getAlpha(), 0f);
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        if (added) {
            assertNull(id, started);
            assertEquals(screen.getString(R.string.details_pack_already_added), ShadowToast.getTextOfLatestToast());
        } else {
            assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", started.intent.getAction());
            assertEquals(id, started.intent.getStringExtra("sticker_pack_id"));
        }
    }

    @Test
    public void addButtonShowsWhetherWhatsAppHasThePack() {
        String mine = LocalPacks.save(ctx, null, "Mine", "Me").getIdentifier();
        StickerPackActivity.ADDED_PACKS.add(LocalPacks.AUTH + "/1");

        Activity home = LocalPacks.home();
        List<View> rows = LocalPacks.rows(home, R.id.rvStickerPacks);
        assertAddButton(home, rows.get(0).findViewById(R.id.add_to_whatsapp_button), false, mine);
        assertAddButton(home, rows.get(1).findViewById(R.id.add_to_whatsapp_button), true, "1");

        for (String id : new String[]{mine, "1"}) {
            Intent open = new Intent(ctx, Activity_StickerPackDetails.class).putExtra("sticker_pack_id", id);
            Activity details = Robolectric.buildActivity(Activity_StickerPackDetails.class, open).setup().get();
            LocalPacks.idle();
            assertAddButton(details, details.findViewById(R.id.add_to_whatsapp_button), "1".equals(id), id);
        }
    }
}
