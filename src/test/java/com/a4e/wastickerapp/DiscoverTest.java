/*
 * Walks the discover screen's buttons and the path of an edited sticker into a pack. The download
 * button only shows a toast. Scan and import start their screens with request codes 410 and 420.
 * Edit starts Chooser with code 430, and the returned file is passed to Activity_PackPicker with
 * code 600. The picker's result is fed back to the hub, which adds the sticker and finishes with
 * RESULT_OK. The test runs this path twice: first into a new pack, then into that same pack, which
 * then holds two stickers.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.a4e.imageeditor.Chooser;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.packs.Activity_Discover;
import com.a4e.wastickerapp.ui.packs.Activity_ImportPacks;
import com.a4e.wastickerapp.ui.packs.Activity_PackPicker;
import com.a4e.wastickerapp.ui.scanner.Activity_ScanGallery;

import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover hub's buttons, and an edited sticker added to a new and then an existing pack. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Resets the static pack root and reinstalls the hosts before each test, so no state from
        // an earlier test carries over.
        StickerPack2.packsRootDir = "";
        Hosts.install();
    }

    @Test
    public void hubOpensScreensAndAddsEditedStickerToPacks() throws Exception {
        Activity_Discover hub = openHub();
        ShadowActivity shadow = shadowOf(hub);
        hub.findViewById(R.id.btnDownloadStickers).performClick();
        // The download button only shows a toast and starts nothing.
        assertEquals("Feature coming soon... Please check it later...!", ShadowToast.getTextOfLatestToast());
        hub.findViewById(R.id.btnScanGallery).performClick();
        assertStarted(shadow, Activity_ScanGallery.class, 410);
        hub.findViewById(R.id.btnImportStickers).performClick();
        assertStarted(shadow, Activity_ImportPacks.class, 420);

        // A new pack: the picker's new-pack dialog returns name and publisher.
        editAndPick(hub, picker -> {
            picker.findViewById(R.id.btnNewStickerPack).performClick();
            // Only the name is typed here. The publisher checked below comes from whatever the
            // dialog or screen fills in.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edPackName)).setText("Edits");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        // The hub closes with RESULT_OK once the picker's result has been handled.
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<StickerPack2> packs = StickerPackStorage.getLocalStickerPacks(app);
        assertEquals(1, packs.size());
        StickerPack2 pack = packs.get(0);
        // Exactly one pack exists, holding the single edited sticker.
        assertEquals("Edits by My Edits, 1", pack.getName() + " by " + pack.getPublisher() + ", " + pack.getStickers().size());
        // The 200×100 input is stored as a 512×512 sticker, and the pack gets a 96×96 tray icon.
        assertEquals("512x512", ImageFiles.size(new File(pack.getStickers().get(0).getImagePath())));
        assertEquals("96x96", ImageFiles.size(new File(StickerPack2.buildFilePath(pack.getIdentifier(), "tray_icon.png"))));

        // An existing pack: its row in the picker.
        Activity_Discover hub2 = openHub();
        // Picking the first grid row appends to the pack made above rather than creating another
        // one.
        editAndPick(hub2, picker -> ((GridView) picker.findViewById(R.id.rvStickerPacks)).getChildAt(0).performClick());
        assertTrue(hub2.isFinishing());
        assertEquals(2, StickerPack2.loadByIdentifier(pack.getIdentifier()).getStickers().size());
    }

    private Activity_Discover openHub() {
        return Robolectric.buildActivity(Activity_Discover.class, new Intent(app, Activity_Discover.class)).setup().get();
    }

    /** Taps "edit", answers the chooser with an edited file, and plays the pack picker with pick. */
    private void editAndPick(Activity_Discover hub, Consumer<Activity_PackPicker> pick) throws Exception {
        ShadowActivity shadow = shadowOf(hub);
        hub.findViewById(R.id.btnEditSticker).performClick();
        ShadowActivity.IntentForResult edit = assertStarted(shadow, Chooser.class, 430);
        // A 200×100 red PNG that plays the editor's output; its path is returned in the
        // RETURN_FILE extra.
        File edited = ImageFiles.png(app.getCacheDir(), "edited.png", 200, 100, Color.RED);
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_FILE", edited.getPath()));

        ShadowActivity.IntentForResult picking = assertStarted(shadow, Activity_PackPicker.class, 600);
        // The picker is opened in append mode with a limit of 30 stickers per pack.
        assertEquals("PICK_TYPE_APPEND", picking.intent.getStringExtra("PICK_TYPE"));
        assertEquals(30, picking.intent.getIntExtra("PICK_LIMIT", 0));
        Activity_PackPicker picker = Robolectric.buildActivity(Activity_PackPicker.class, picking.intent).setup().get();
        // Lets the picker load its pack list before pick interacts with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick.accept(picker);
        // Runs whatever the pick posted, so the picker has set its result before it is forwarded.
        shadowOf(Looper.getMainLooper()).idle();
        shadow.receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Pops the next activity started for a result and checks its class and request code. If
     * nothing was started, reading its intent fails the test.
     */
    private static ShadowActivity.IntentForResult assertStarted(ShadowActivity shadow, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }
}
