/*
 * Runs the sticker provider under Robolectric through the ContentResolver, with one locally saved
 * pack next to the bundled pack "1". For each distinct authority in
 * PackageChooser.PROVIDER_AUTHORITIES it checks the pack list, the single-pack row, the sticker
 * rows and the bytes of a sticker file against the asset and the saved file. It then checks that
 * notifyPacksChanged reaches an observer on each authority's all-packs URI, and that file requests
 * outside a pack's stickers end in FileNotFoundException. LocalPacks.reset runs before and after
 * each test, so saved packs never carry over between tests.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.a4e.wastickerapp.provider.StickerContentProvider;

import app.sticker.model.PackageChooser;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WhatsApp sticker-provider contract on every authority, its notifications and refusals; the validator's refusals. */
@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every query and file read goes through this resolver, so each call is routed by authority
     * rather than made on a provider instance.
     */
    private final ContentResolver cr = ctx.getContentResolver();

    @Before
    public void setUp() {
        // The tests assert the exact set of pack ids, so a pack saved by an earlier test would
        // break them.
        LocalPacks.reset();
    }

    @After
    public void tearDown() {
        LocalPacks.reset();
    }

    /**
     * Reads a served file fully. A refusal by the provider surfaces here as FileNotFoundException,
     * which refusesFilesOutsideThePack counts on.
     */
    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = cr.openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * getColumnIndexOrThrow fails on a missing contract column instead of reading index -1.
     */
    private static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    @Test
    public void servesContractOnEveryAuthority() throws Exception {
        // The id of the saved pack is generated, so it is captured here. Its sticker is read back
        // below from files/sticker_packs/<id>/02.webp.
        String mine = LocalPacks.save(ctx, null, "Mine", "Me").getIdentifier();
        byte[] asset;
        try (InputStream in = ctx.getAssets().open("sticker_packs/1/02.webp")) {
            asset = in.readAllBytes();
        }
        byte[] local = Files.readAllBytes(new File(ctx.getFilesDir(), "sticker_packs/" + mine + "/02.webp").toPath());

        // The HashSet removes duplicate authorities, so each distinct one is checked once, in no
        // fixed order.
        for (String auth : new HashSet<>(Arrays.asList(PackageChooser.PROVIDER_AUTHORITIES))) {
            Set<String> ids = new HashSet<>();
            try (Cursor c = cr.query(StickerContentProvider.buildAllPacksUri(auth), null, null, null, null)) {
                while (c.moveToNext()) ids.add(col(c, "sticker_pack_identifier"));
            }
            // The authority is the failure message, so a failure names the authority that broke.
            // The list must hold exactly the bundled pack and the saved one.
            assertEquals(auth, Set.of("1", mine), ids);
            try (Cursor c = cr.query(StickerContentProvider.buildSinglePackUri(auth, mine), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Mine", col(c, "sticker_pack_name"));
                assertEquals("Me", col(c, "sticker_pack_publisher"));
                assertEquals("tray_icon.png", col(c, "sticker_pack_icon"));
                // A locally saved pack reports 0, not an asset pack.
                assertEquals(0, c.getInt(c.getColumnIndexOrThrow("sticker_pack_is_asset")));
                // A single-pack URI must yield exactly one row.
                assertFalse(c.moveToNext());
            }
            for (String id : new String[]{"1", mine}) {
                try (Cursor c = cr.query(StickerContentProvider.buildStickersUri(auth, id), null, null, null, null)) {
                    // Both packs must list three stickers. Position 1 is the second row, checked
                    // for the same file name and emoji in each pack.
                    assertEquals(3, c.getCount());
                    c.moveToPosition(1);
                    assertEquals("02.webp", col(c, "sticker_file_name"));
                    assertEquals("🟦", col(c, "sticker_emoji"));
                }
            }
            // Byte equality proves that pack "1" is served from the APK asset and the saved pack
            // from app storage.
            assertArrayEquals(asset, read(StickerContentProvider.buildStickerAssetUri(auth, "1", "02.webp")));
            assertArrayEquals(local, read(StickerContentProvider.buildStickerAssetUri(auth, mine, "02.webp")));
        }
    }

    @Test
    public void notifyPacksChangedReachesObservers() {
        // A one-element array lets the anonymous observer bump a count that the loop can reset.
        int[] changes = new int[1];
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        };
        for (String auth : new HashSet<>(Arrays.asList(PackageChooser.PROVIDER_AUTHORITIES))) {
            // The count is reset per authority and the observer is unregistered at the end of each
            // pass, so 1 means exactly one change reached this authority's all-packs URI.
            changes[0] = 0;
            cr.registerContentObserver(StickerContentProvider.buildAllPacksUri(auth), false, observer);
            StickerContentProvider.notifyPacksChanged(ctx);
            LocalPacks.idle();
            assertEquals(auth, 1, changes[0]);
            cr.unregisterContentObserver(observer);
        }
    }

    @Test
    public void refusesFilesOutsideThePack() {
        String mine = LocalPacks.save(ctx, null, "Mine", "Me").getIdentifier();
        // The cases are the saved pack's contents.json, a path that climbs out and back into the
        // same pack, the bundled pack's contents.json, and a sticker of an unknown pack.
        String[][] refused = {{mine, "contents.json"}, {mine, "../" + mine + "/contents.json"}, {"1", "contents.json"}, {"nope", "01.webp"}};
        for (String[] r : refused) {
            try {
                read(StickerContentProvider.buildStickerAssetUri(LocalPacks.AUTH, r[0], r[1]));
                fail(r[0] + "/" + r[1]);
            } catch (FileNotFoundException expected) {
            } catch (Exception e) {
                // Any other exception fails the test, so only FileNotFoundException counts as a
                // refusal.
                throw new AssertionError(r[1], e);
            }
        }
    }

    @Test
    public void validatorRefusesIncompletePacks() {
        String a = LocalPacks.AUTH;
        // The baseline pack passes. Each case below changes one field: empty id, name, publisher
        // or tray, then a tray file that does not exist.
        assertTrue(StickerPackValidator.isValidStickerPack(ctx, a, pack("1", "Shapes", "P", "tray.png")));
        assertFalse(StickerPackValidator.isValidStickerPack(ctx, a, pack("", "Shapes", "P", "tray.png")));
        assertFalse(StickerPackValidator.isValidStickerPack(ctx, a, pack("1", "", "P", "tray.png")));
        assertFalse(StickerPackValidator.isValidStickerPack(ctx, a, pack("1", "Shapes", "", "tray.png")));
        assertFalse(StickerPackValidator.isValidStickerPack(ctx, a, pack("1", "Shapes", "P", "")));
        assertFalse(StickerPackValidator.isValidStickerPack(ctx, a, pack("1", "Shapes", "P", "missing.png")));
    }

    /**
     * The remaining constructor arguments are fixed, so the cases differ only in the four fields
     * given.
     */
    private static StickerPack2 pack(String id, String name, String publisher, String tray) {
        return new StickerPack2(id, name, publisher, tray, 1, false, "", "", "", "");
    }
}
