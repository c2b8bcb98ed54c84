/*
 * Checks the add-to-WhatsApp button on the home list and on the details screen. An entry
 * "<authority>/1" in StickerPackActivity.ADDED_PACKS marks bundled pack 1 as added, while the
 * saved pack stays unmarked. The second test replaces the whitelist provider and the app's
 * provider with subclasses that block and interleave, and runs AsyncTasks on real threads. It then
 * checks that a reload started while the earlier whitelist query is blocked still leaves the added
 * pack dimmed.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPackDetails;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;
import com.whatsapp.StickerPackActivity;
import com.whatsapp.WhitelistCheckProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Home and details ask WhatsApp's whitelist provider whether a pack is added. An added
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
        // A delta of 0 makes the alpha comparison exact.
        assertEquals(id, added ? 0.30f : 1f, button.getAlpha(), 0f);
        button.performClick();
        // Takes the next activity started for result. It is null when the click only showed a
        // toast.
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
        // Only pack "1" under the app's authority is marked, so the saved pack stays not added.
        StickerPackActivity.ADDED_PACKS.add(LocalPacks.AUTH + "/1");

        Activity home = LocalPacks.home();
        // Rows are indexed with the saved pack first and bundled pack "1" second, as the
        // assertions below expect.
        List<View> rows = LocalPacks.rows(home, R.id.rvStickerPacks);
        assertAddButton(home, rows.get(0).findViewById(R.id.add_to_whatsapp_button), false, mine);
        assertAddButton(home, rows.get(1).findViewById(R.id.add_to_whatsapp_button), true, "1");

        for (String id : new String[]{mine, "1"}) {
            Intent open = new Intent(ctx, Activity_StickerPackDetails.class).putExtra("sticker_pack_id", id);
            Activity details = Robolectric.buildActivity(Activity_StickerPackDetails.class, open).setup().get();
            // Runs pending main-thread work so the screen's whitelist answer is applied before the
            // button is inspected.
            LocalPacks.idle();
            // "1".equals(id) gives the expected state, since only pack 1 is marked added.
            assertAddButton(details, details.findViewById(R.id.add_to_whatsapp_button), "1".equals(id), id);
        }
    }

    /** WhatsApp slow to answer: its first whitelist query waits until the test lets it go. */
    public static class SlowWhitelist extends WhitelistCheckProvider {
        /**
         * These fields are static because Robolectric creates the provider instance itself, so the
         * test can only reach it through static state.
         */
        static CountDownLatch asked, answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Tells the test that the query has started before it blocks.
            asked.countDown();
            try {
                // Waits at most ten seconds and ignores a timeout, then answers normally.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The app's own provider; the next query first runs step (what happens meanwhile on another thread). */
    public static class StoreWithStep extends StickerContentProvider {
        static Runnable step;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The step is taken and cleared before it runs, so it fires once, on the first query
            // after it is set, and later queries run normally.
            Runnable now = step;
            step = null;
            if (now != null) now.run();
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The list reloads while the whitelist pass of the last load is still asking WhatsApp on its thread. */
    @Test
    public void reloadDuringWhitelistPassStillChecksThePacks() throws Exception {
        LocalPacks.save(ctx, null, "Mine", "Me");
        Activity_StickerPacks home = LocalPacks.home();
        StickerPackActivity.ADDED_PACKS.add(LocalPacks.AUTH + "/1");
        SlowWhitelist.asked = new CountDownLatch(1);
        SlowWhitelist.answer = new CountDownLatch(1);
        // Installs the blocking whitelist provider at WhatsApp's authority and the stepping store
        // at the app's authority, in place of the ones already there.
        Robolectric.setupContentProvider(SlowWhitelist.class, WhitelistCheckProvider.AUTHORITY);
        Robolectric.setupContentProvider(StoreWithStep.class, LocalPacks.AUTH);
        List<Thread> workers = new ArrayList<>();
        // Each AsyncTask gets its own recorded thread, so the first load's background work can
        // block while the test thread goes on.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            workers.add(t);
            t.start();
        });

        home.loadStickerPacks();
        // Blocks until the first load's whitelist query is waiting inside SlowWhitelist.
        assertTrue(SlowWhitelist.asked.await(10, TimeUnit.SECONDS));
        StoreWithStep.step = () -> { // the pass goes on while the reload reads the packs
            SlowWhitelist.answer.countDown();
            try {
                workers.get(0).join(10000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        // This reload's pack query runs the step, so the earlier pass finishes while the reload is
        // still reading packs.
        home.loadStickerPacks();
        // size() is read on each pass because new worker threads may be added while earlier ones
        // are joined.
        for (int i = 0; i < workers.size(); i++) workers.get(i).join(10000);
        // Runs the main-thread work the workers posted, including the row updates.
        LocalPacks.idle();

        // Row 1 is pack "1", which is marked added, so it must end dimmed after the interleaved
        // loads.
        assertEquals(0.30f, LocalPacks.rows(home, R.id.rvStickerPacks).get(1).findViewById(R.id.add_to_whatsapp_button).getAlpha(), 0f);
    }
}
