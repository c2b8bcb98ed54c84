/*
 * Checks what the home list shows for saved and bundled packs. Each row shows the name, publisher,
 * sticker count, summed file size and tray image, and only saved packs get a remove button. The
 * list also shows the empty state and the confirmed removal of a pack. It also checks the
 * oldest-first order of saved packs and that the loader closes every provider cursor it opens.
 * LocalPacks.reset() runs both before and after each test, so saved packs never leak into another
 * test.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackLoader;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home list, and removing a pack from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every pack in these tests has three stickers. The size is compared in the formatter's short
     * form, and the tray is compared pixel by pixel with sameAs.
     */
    private static void assertRow(View row, String name, String publisher, long size, Bitmap tray) {
        assertEquals(name, text(row, R.id.pack_name));
        assertEquals(publisher, text(row, R.id.author));
        assertEquals("3 stickers", text(row, R.id.pack_count));
        assertEquals(Formatter.formatShortFileSize(row.getContext(), size), text(row, R.id.pack_size));
        assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.tray_image)).getDrawable()).getBitmap().sameAs(tray));
    }

    @Test
    public void listsSavedAndBundledPacks() throws Exception {
        // A null identifier lets save choose one; the pack's files go under
        // files/sticker_packs/<identifier>.
        StickerPack2 mine = LocalPacks.save(ctx, null, "Mine", "Me");
        File dir = new File(ctx.getFilesDir(), "sticker_packs/" + mine.getIdentifier());
        long mineSize = 0;
        // The expected size is the sum of the three sticker files, without the tray icon.
        for (String f : new String[]{"01.webp", "02.webp", "03.webp"}) mineSize += new File(dir, f).length();

        Activity_StickerPacks home = LocalPacks.home();

        List<View> rows = LocalPacks.rows(home, R.id.rvStickerPacks);
        // The saved pack comes first, then the bundled "Shapes".
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "Mine", "Me", mineSize, BitmapFactory.decodeFile(new File(dir, "tray_icon.png").getPath()));
        Bitmap shapesTray;
        try (InputStream in = ctx.getAssets().open("sticker_packs/1/tray.png")) {
            shapesTray = BitmapFactory.decodeStream(in);
        }
        // The bundled size is 934 + 64 + 686 = 1684 bytes.
        assertRow(rows.get(1), "Shapes", "WA Sticker App", 934 + 64 + 686, shapesTray);
        // Only the saved pack offers a remove button.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.remove_pack).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.remove_pack).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvNoResult).getVisibility());
    }

    /** The bundled pack can't be removed; the loader refuses the whole list when two packs share an identifier. */
    @Test
    public void showsNoResultWhenNoPackLoads() {
        // Gives the saved pack the bundled pack's identifier "1".
        LocalPacks.save(ctx, "1", "Copy", "Me");

        Activity_StickerPacks home = LocalPacks.home();

        TextView none = home.findViewById(R.id.tvNoResult);
        // With nothing to show, the no-packs text replaces the list.
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(ctx.getString(R.string.no_sticker_packs), none.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rvStickerPacks).getVisibility());
    }

    @Test
    public void removePackAfterConfirmReloadsList() {
        StickerPack2 mine = LocalPacks.save(ctx, null, "Mine", "Me");
        File dir = new File(ctx.getFilesDir(), "sticker_packs/" + mine.getIdentifier());
        Activity_StickerPacks home = LocalPacks.home();

        LocalPacks.rows(home, R.id.rvStickerPacks).get(0).findViewById(R.id.remove_pack).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.label_remove_this_sticker_pack), shadowOf(confirm).getMessage().toString());
        // The pack's folder is still there until the confirm button is pressed.
        assertTrue(dir.isDirectory());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the removal and reload finish before the checks below.
        LocalPacks.idle();

        // Confirming deletes the folder and reloads the list, leaving only "Shapes".
        assertFalse(dir.exists());
        List<View> rows = LocalPacks.rows(home, R.id.rvStickerPacks);
        assertEquals(1, rows.size());
        assertEquals("Shapes", text(rows.get(0), R.id.pack_name));
    }

    /** Saved packs list oldest first, also a month apart. */
    @Test
    public void savedPacksListOldestFirst() throws Exception {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"New", "Old"}) {
            // Thirty days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That is above the int
            // maximum, so the 30L makes the product long.
            StickerPack2 pack = LocalPacks.save(ctx, null, name, "Me").setSavedOn(name.equals("Old") ? now - 30L * 24 * 3600 * 1000 : now);
            // Rewrites the contents file so the changed saved-on time is what gets loaded.
            StickerPackStorage.writeFile(new File(StickerPack2.contentsJsonPath(pack.getIdentifier())), pack.toJson().toString());
        }
        List<String> names = new ArrayList<>();
        for (StickerPack2 pack : StickerPackStorage.getAllStickerPacks(ctx)) names.add(pack.getName());
        // Saved packs come oldest first, with the bundled pack after them.
        assertEquals(Arrays.asList("Old", "New", "Shapes"), names);
    }

    /** A provider that keeps the cursors it hands out. */
    public static class KeptCursors extends StickerContentProvider {
        /**
         * A static list, so it is shared across instances and must be cleared before use.
         */
        static final List<Cursor> CURSORS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor c = super.query(uri, projection, selection, args, order);
            CURSORS.add(c);
            return c;
        }
    }

    @Test
    public void loaderClosesProviderCursors() {
        Robolectric.setupContentProvider(KeptCursors.class, "kept.stickers");
        KeptCursors.CURSORS.clear();
        assertEquals("Shapes", StickerPackLoader.loadAllStickerPacks(ctx, "kept.stickers").get(0).getName());
        assertEquals("Shapes", StickerPackLoader.getStickerPackFromAuthority(ctx, "kept.stickers", "1").getName());
        // Together the two loader calls open four cursors, and every one must be closed.
        assertEquals(4, KeptCursors.CURSORS.size());
        for (Cursor c : KeptCursors.CURSORS) assertTrue(c.isClosed());
    }
}
