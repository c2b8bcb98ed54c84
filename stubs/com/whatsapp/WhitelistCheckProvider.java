// Stand-in for WhatsApp's provider com.whatsapp.provider.sticker_whitelist_check: answers
// is_whitelisted?authority=..&identifier=.. with a "result" column, 1 for a pack it has added.
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Answers from StickerPackActivity.ADDED_PACKS in this same process, so a pack counts as
 * whitelisted only if it was recorded in that set here.
 */
public class WhitelistCheckProvider extends ContentProvider {
    public static final String AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        String key = StickerPackActivity.key(uri.getQueryParameter("authority"), uri.getQueryParameter("identifier"));
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{StickerPackActivity.ADDED_PACKS.contains(key) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
