/*
 * Every query and file open loads all packs afresh through StickerPackStorage.getAllStickerPacks
 * and finds packs by identifier in that list, so nothing is cached here. The static builders
 * produce the same path segments that query, openAssetFile and getType parse, so other code can
 * build URIs that this provider will recognise. query answers the metadata and stickers paths with
 * in-memory cursors, and openAssetFile streams only files that belong to a known pack. Writes are
 * not supported: insert, delete and update change nothing.
 */
package com.a4e.wastickerapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.sticker.model.PackageChooser;
import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the sticker packs (local and bundled) through WhatsApp's sticker-provider contract:
 * metadata, metadata/<id>, stickers/<id> and stickers_asset/<id>/<file>. It behaves the same under
 * every authority of PackageChooser.PROVIDER_AUTHORITIES.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Bundled packs read from assets, filled and reused by StickerPackStorage.
     */
    public static List<StickerPack2> assetStickerPacks = new ArrayList<>();

    /**
     * First path segment of the pack-list and single-pack URIs.
     */
    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final String STICKERS_ASSET = "stickers_asset";

    /**
     * The order must match the values in addPackRow, since MatrixCursor fills columns by position.
     */
    private static final String[] PACK_COLUMNS = {
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "image_data_version",
            "whatsapp_will_not_cache_stickers",
            "sticker_pack_publisher_email",
            "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website",
            "sticker_pack_is_asset",
    };

    /**
     * The order must match the row built in query for the stickers path.
     */
    private static final String[] STICKER_COLUMNS = {
            "sticker_file_name",
            "sticker_emoji",
            "sticker_pack_is_asset",
    };

    public static Uri buildAllPacksUri(String authority) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(METADATA).build();
    }

    public static Uri buildSinglePackUri(String authority, String identifier) {
        return buildAllPacksUri(authority).buildUpon().appendPath(identifier).build();
    }

    public static Uri buildStickersUri(String authority, String identifier) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(STICKERS).appendPath(identifier).build();
    }

    public static Uri buildStickerAssetUri(String authority, String identifier, String fileName) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }

    /**
     * Notifies each authority's packs URI, content://<authority>/metadata, that the packs changed.
     */
    public static void notifyPacksChanged(Context context) {
        // Records the authorities already notified, so one listed more than once is notified only
        // once.
        List<String> notified = new ArrayList<>();
        for (String authority : PackageChooser.PROVIDER_AUTHORITIES) {
            if (notified.contains(authority)) continue;
            notified.add(authority);
            context.getContentResolver().notifyChange(buildAllPacksUri(authority), null);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because packs are loaded on each request.
        return true;
    }

    /**
     * The pack with this identifier among the local and bundled packs, or null.
     */
    private StickerPack2 findPack(String identifier) {
        // Loads the full list on each lookup and returns the first match, so duplicate identifiers
        // resolve to the earlier pack.
        for (StickerPack2 pack : StickerPackStorage.getAllStickerPacks(getContext())) {
            if (TextUtils.equals(pack.getIdentifier(), identifier)) return pack;
        }
        return null;
    }

    /**
     * The projection is ignored; every row carries all the contract's columns. An unknown URI
     * gives null, an unknown pack an empty cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        MatrixCursor cursor;
        // Routes on the number of segments and the first segment; the only shapes answered are
        // metadata, metadata/<id> and stickers/<id>.
        if (segments.size() == 1 && METADATA.equals(segments.get(0))) {
            cursor = new MatrixCursor(PACK_COLUMNS);
            for (StickerPack2 pack : StickerPackStorage.getAllStickerPacks(getContext())) {
                addPackRow(cursor, pack);
            }
        } else if (segments.size() == 2 && METADATA.equals(segments.get(0))) {
            cursor = new MatrixCursor(PACK_COLUMNS);
            StickerPack2 pack = findPack(segments.get(1));
            if (pack != null) addPackRow(cursor, pack);
        } else if (segments.size() == 2 && STICKERS.equals(segments.get(0))) {
            cursor = new MatrixCursor(STICKER_COLUMNS);
            StickerPack2 pack = findPack(segments.get(1));
            if (pack != null) {
                for (StickerPack sticker : pack.getStickers()) {
                    // Emojis are joined with commas, and the asset flag is 1 for a preloaded pack;
                    // the values follow STICKER_COLUMNS.
                    cursor.addRow(new Object[]{sticker.getImageFile(), TextUtils.join(",", sticker.getEmojis()), pack.preloaded ? 1 : 0});
                }
            }
        } else {
            // Any other path, including a stickers_asset one, gives no cursor.
            return null;
        }
        // Ties the cursor to the requested URI, so a change notice such as the one
        // notifyPacksChanged sends lets the holder requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds one row per pack, with the booleans written as 1 or 0.
     */
    private static void addPackRow(MatrixCursor cursor, StickerPack2 pack) {
        cursor.addRow(new Object[]{
                pack.getIdentifier(),
                pack.getName(),
                pack.getPublisher(),
                pack.getTrayImageFile(),
                pack.getImageDataVersion(),
                pack.isAvoidCache() ? 1 : 0,
                pack.getPublisherEmail(),
                pack.getPublisherWebsite(),
                pack.getPrivacyPolicyWebsite(),
                pack.getLicenseAgreementWebsite(),
                pack.preloaded ? 1 : 0,
        });
    }

    /**
     * Serves only the pack's tray image and sticker files: a bundled pack's from assets
     * sticker_packs/<id>/<file>, a local pack's from packsRootDir/<id>/<file>.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !STICKERS_ASSET.equals(segments.get(0)))
            throw new FileNotFoundException("unknown uri: " + uri);
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        StickerPack2 pack = findPack(identifier);
        // Only the tray image or a listed sticker file of the pack can be opened; any other name
        // fails here before storage is touched.
        if (pack == null || !isPackFile(pack, fileName))
            throw new FileNotFoundException("not a file of a sticker pack: " + uri);
        // A preloaded pack's files live in the APK's assets, not on disk.
        if (pack.preloaded) {
            try {
                return getContext().getAssets().openFd("sticker_packs/" + identifier + "/" + fileName);
            } catch (IOException e) {
                // An IOException from openFd is rethrown as FileNotFoundException, the only
                // checked exception this method may throw.
                throw new FileNotFoundException("cannot open asset: " + identifier + "/" + fileName);
            }
        }
        File file = new File(StickerPack2.buildFilePath(identifier, fileName));
        // Opened read-only from offset 0 with unknown length; a file that is missing makes
        // ParcelFileDescriptor.open throw FileNotFoundException.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private static boolean isPackFile(StickerPack2 pack, String fileName) {
        // An empty name is rejected before any comparison.
        if (TextUtils.isEmpty(fileName)) return false;
        if (fileName.equals(pack.getTrayImageFile())) return true;
        for (StickerPack sticker : pack.getStickers()) {
            if (fileName.equals(sticker.getImageFile())) return true;
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return null;
        // For example, authority "x.y" gives "vnd.x.y.", so metadata/<id> maps to
        // vnd.android.cursor.item/vnd.x.y.metadata.
        String prefix = "vnd." + uri.getAuthority() + ".";
        switch (segments.get(0)) {
            case METADATA:
                // One segment means the whole list (dir); more mean a single pack (item).
                return (segments.size() == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + prefix + METADATA;
            case STICKERS:
                return "vnd.android.cursor.dir/" + prefix + STICKERS;
            case STICKERS_ASSET:
                // Only a name ending in ".png", ignoring case, is typed PNG; every other file is
                // reported as WebP.
                return uri.getLastPathSegment().toLowerCase().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null because nothing is inserted.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports 0 rows deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports 0 rows changed.
        return 0;
    }
}
