/*
 * Tests the details screen of a pack saved on the device. Each test makes a pack with
 * ImagePacks.make, opens the screen with the intent the home screen sends for that pack's row, and
 * then drives its grid and dialogs. Grid cell 0 is the add cell and sticker cells follow, so cell
 * 1 is the first sticker. stickerOption opens a cell's option list, and confirm accepts the dialog
 * that follows after checking its message. Outcomes are checked against
 * StickerPack2.loadByIdentifier and the files in the pack's directory, while the last test calls
 * StickerPack.getUniqueFileName directly.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.imageeditor.Chooser;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPackDetails;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pack details screen of a local pack, and the rules of removing and naming stickers. */
@RunWith(RobolectricTestRunner.class)
public class PackDetailsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears static state from earlier tests and runs AsyncTasks on the calling thread, so
        // saves and loads complete within idle().
        LocalPacks.reset();
    }

    /** The details screen, opened with the intent the home screen sends when the pack's row is tapped. */
    private Activity_StickerPackDetails openFromHome(String packName) {
        Activity_StickerPacks home = LocalPacks.home();
        ImagePacks.row(home.findViewById(R.id.rvStickerPacks), packName).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        // 200 is the request code the home screen uses for the details screen.
        assertEquals(200, sent.requestCode);
        Activity_StickerPackDetails details = Robolectric.buildActivity(Activity_StickerPackDetails.class, sent.intent).setup().get();
        LocalPacks.idle();
        return details;
    }

    /** Taps a sticker cell and picks an entry of its options (0 share, 1 remove). */
    private static void stickerOption(ViewGroup grid, int cell, int option) {
        grid.getChildAt(cell).performClick();
        // The options come as a list dialog, and clickOnItem picks an entry by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static void confirm(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matching the message against the string resource checks which confirmation appeared:
        // removing one sticker or the whole pack.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal run and its UI updates post before the caller checks files and toasts.
        LocalPacks.idle();
    }

    @Test
    public void gridShareRemoveAndAddThroughChooser() throws Exception {
        String id = ImagePacks.make(ctx, "Mine", 3).getIdentifier();
        Activity_StickerPackDetails details = openFromHome("Mine");
        ViewGroup grid = details.findViewById(R.id.rvStickers);
        assertEquals("Mine", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        assertEquals(4, grid.getChildCount()); // the add cell, then the three stickers
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.sticker_preview)).getDrawable()).getBitmap();
        // The preview's centre shows the sticker's green of 200, within 8, so the cell draws the
        // stored file.
        assertEquals(200, Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8); // the sticker's colour

        String first = StickerPack2.loadByIdentifier(id).getStickers().get(0).getImageFile();
        File firstFile = new File(StickerPack2.buildFilePath(id, first));
        stickerOption(grid, 1, 0);
        // Sharing sends ACTION_SEND whose EXTRA_STREAM URI serves exactly the first sticker file's
        // bytes.
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        try (InputStream in = ctx.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(firstFile.toPath()), in.readAllBytes());
        }

        stickerOption(grid, 1, 1);
        confirm(R.string.label_remove_this_sticker);
        // Removing the sticker deletes its file and saves the pack with the two others only; the
        // grid then has three cells, the add cell and two stickers.
        assertFalse(firstFile.exists());
        StickerPack2 saved = StickerPack2.loadByIdentifier(id);
        assertEquals(2, saved.getStickers().size());
        assertFalse(first.equals(saved.getStickers().get(0).getImageFile()) || first.equals(saved.getStickers().get(1).getImageFile()));
        assertEquals(ctx.getString(R.string.sticker_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getChildCount());

        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // The add cell starts the chooser with request code 600.
        assertEquals(600, pick.requestCode);
        assertEquals(Chooser.class.getName(), pick.intent.getComponent().getClassName());
        // A 512x512 orange WebP in the cache plays the chooser's output and is handed back in
        // RETURN_FILE.
        File edited = new File(ctx.getCacheDir(), "final_edited1.webp"); // the chooser's result
        Bitmap bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFFF8800);
        try (FileOutputStream out = new FileOutputStream(edited)) {
            bmp.compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        byte[] editedBytes = Files.readAllBytes(edited.toPath());
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_FILE", edited.getPath()));
        LocalPacks.idle();

        saved = StickerPack2.loadByIdentifier(id);
        assertEquals(3, saved.getStickers().size());
        // The new sticker comes last in the pack, its file a byte copy of the returned image, and
        // the returned file no longer exists.
        File added = new File(StickerPack2.buildFilePath(id, saved.getStickers().get(2).getImageFile()));
        assertArrayEquals(editedBytes, Files.readAllBytes(added.toPath()));
        assertFalse(edited.exists());
        assertEquals(ctx.getString(R.string.sticker_added), ShadowToast.getTextOfLatestToast());
        assertEquals(4, grid.getChildCount());
        // The screen keeps RESULT_OK as its result once the pack has changed.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void removingTheLastStickerRemovesThePack() throws Exception {
        String id = ImagePacks.make(ctx, "Single", 1).getIdentifier();
        Activity_StickerPackDetails details = openFromHome("Single");
        stickerOption(details.findViewById(R.id.rvStickers), 1, 1);
        // With one sticker left, removal asks about the whole pack; accepting deletes the pack's
        // directory, empties the local list and closes the screen with RESULT_OK.
        confirm(R.string.label_remove_this_sticker_pack);

        assertFalse(new File(StickerPack2.packsRootDir, id).exists());
        assertTrue(StickerPackStorage.getLocalStickerPacks(ctx).isEmpty());
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void uniqueFileNameNeverClashesWithTrayIconOrExistingFile() throws Exception {
        StickerPack2 pack = ImagePacks.make(ctx, "Names", 1);
        String id = pack.getIdentifier();
        // Even for a directory with no files the tray icon name is never handed out.
        assertNotEquals("tray_icon.png", StickerPack.getUniqueFileName("emptydir", "tray_icon.png"));

        String existing = pack.getStickers().get(0).getImageFile();
        // Asked for a name the pack already uses, it returns a different name with no file yet.
        String second = StickerPack.getUniqueFileName(id, existing);
        assertNotEquals(existing, second);
        File secondFile = new File(StickerPack2.buildFilePath(id, second));
        assertFalse(secondFile.exists());
        // Once that file exists the next call must pick a third name, so the choice depends on the
        // files present at each call.
        assertTrue(secondFile.createNewFile());
        String third = StickerPack.getUniqueFileName(id, existing);
        assertFalse(third.equals(existing) || third.equals(second));
        assertFalse(new File(StickerPack2.buildFilePath(id, third)).exists());
    }
}
