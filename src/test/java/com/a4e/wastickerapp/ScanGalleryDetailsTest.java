/*
 * Takes a gallery folder from scan to saved sticker packs. ScanGalleryTest's helpers fill an
 * external-storage folder with images and open the scan screen with permission granted, and the
 * tap on the first folder is followed into the details screen. There, selection, tray choice,
 * renaming and saving are driven through the views, and the result is checked on disk, through
 * StickerPackStorage and on the home screen. Static state shared across tests (the packs root dir,
 * the permission helper and the asset pack list) is reset before each test.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;
import com.a4e.wastickerapp.ui.scanner.Activity_ScanGallery;
import com.a4e.wastickerapp.ui.scanner.Activity_ScanGalleryDetails;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A gallery folder becomes sticker packs of at most 30 stickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScanGalleryDetailsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // packsRootDir is static, so a value left by another test would change where packs are
        // read and written.
        StickerPack2.packsRootDir = "";
        // Clearing the singleton keeps a helper made for an earlier test's activity from being
        // reused.
        PermissionHelper.instance = null;
        StickerContentProvider.assetStickerPacks.clear();
        Hosts.install();
    }

    /** Scans the gallery, taps its first folder and opens the details screen with the intent it sends. */
    private Activity_ScanGalleryDetails openFirstFolder(Activity_ScanGallery scan) {
        ((GridView) scan.findViewById(R.id.rvStickerFolders)).getChildAt(0).performClick();
        // The folder tap starts the details screen for a result with request code 500. Robolectric
        // only records that start, so the details activity is built here from the recorded intent.
        ShadowActivity.IntentForResult sent = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(500, sent.requestCode);
        Activity_ScanGalleryDetails details = Robolectric.buildActivity(Activity_ScanGalleryDetails.class, sent.intent).setup().get();
        // One second of looper time lets the work posted by the details screen run before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return details;
    }

    @Test
    public void selectTrayRenameAndSaveShowsOnHome() throws Exception {
        ScanGalleryTest.folder("Cats", 5);
        Activity_ScanGalleryDetails details = openFirstFolder(ScanGalleryTest.open(true));
        TextView count = details.findViewById(R.id.pack_count);
        assertEquals("Cats", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("5 images", count.getText().toString());

        GridView grid = details.findViewById(R.id.rvStickers);
        // Every image starts selected and each tap toggles one: 5 selected, tapping image 1 gives
        // 4, tapping image 2 gives 3, and tapping image 2 again gives 4.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("3 of 5 images selected", count.getText().toString());
        grid.getChildAt(2).performClick();
        assertEquals("4 of 5 images selected", count.getText().toString());
        // Long-pressing image 3 picks it as the tray source, which the tray pixel check below
        // traces.
        grid.getChildAt(3).performLongClick();

        details.findViewById(R.id.rename_pack).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edPackName)).setText("");
        ((EditText) dialog.findViewById(R.id.edPackAuthor)).setText("Me");
        // The name is cleared and the author set to Me. With an empty name, the saved pack is
        // expected to get the default name "My Sticker Pack " with its trailing space.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.btnSaveStickerPack).performClick();
        ImageFiles.waitUntil(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The last progress text is expected to read 4 of 5, and 4 / 5 is 80%.
        assertEquals("Saving sticker 4 of 5 (80%)", ((TextView) details.findViewById(R.id.tvMainProgressText)).getText().toString());
        assertEquals("Sticker pack saved", ShadowToast.getTextOfLatestToast());

        List<StickerPack2> packs = StickerPackStorage.getLocalStickerPacks(app);
        assertEquals(1, packs.size());
        StickerPack2 pack = packs.get(0);
        // There are two spaces before "by" because the default name already ends in a space, and
        // the 4 stickers are the images left selected.
        assertEquals("My Sticker Pack  by Me, 4", pack.getName() + " by " + pack.getPublisher() + ", " + pack.getStickers().size());
        for (StickerPack sticker : pack.getStickers()) {
            assertTrue(sticker.getImageFile().endsWith(".webp"));
            // Each source image is 40 pixels high, yet it is expected back as a 512x512 webp
            // sticker.
            assertEquals("512x512", ImageFiles.size(new File(sticker.getImagePath())));
        }
        assertTrue(new File(StickerPack2.contentsJsonPath(pack.getIdentifier())).isFile());
        File tray = new File(StickerPack2.buildFilePath(pack.getIdentifier(), "tray_icon.png"));
        assertEquals("96x96", ImageFiles.size(tray));
        // folder() gives image i a red value of i * 37 % 256, so a tray made from image 3 should
        // be red 111 at its centre pixel (48, 48 of 96x96), within 2.
        assertEquals(3 * 37, Color.red(BitmapFactory.decodeFile(tray.getPath()).getPixel(48, 48)), 2);

        // A freshly built home screen must list the saved pack's name, publisher and sticker
        // count.
        Activity_StickerPacks home = Robolectric.buildActivity(Activity_StickerPacks.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = ImageFiles.texts(home.findViewById(R.id.rvStickerPacks));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My Sticker Pack ", "Me", "4 stickers")));
    }

    @Test
    public void sixtyFiveSelectedImagesMakePacksOf30And30And5() throws Exception {
        ScanGalleryTest.folder("Big", 65);
        Activity_ScanGalleryDetails details = openFirstFolder(ScanGalleryTest.open(true));
        // All 65 images stay selected, and saving more than 30 first asks for confirmation.
        details.findViewById(R.id.btnSaveStickerPack).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("More than 30 stickers", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ImageFiles.waitUntil(details::isFinishing);
        // 65 splits as 30 + 30 + 5. The first pack keeps the folder name and the later ones get _2
        // and _3, and the names are sorted so the check doesn't depend on storage order.
        assertEquals(Arrays.asList("Big 30", "Big_2 30", "Big_3 5"), StickerPackStorage.getLocalStickerPacks(app).stream()
                .map(p -> p.getName() + " " + p.getStickers().size()).sorted().collect(Collectors.toList()));
    }
}
