/*
 * setFilter queries the media store's images once, groups the rows by bucket_id into folder
 * bundles that keep a growing image list, a count and a byte total, then swaps them into the
 * inherited buckets list.
 */
package com.a4e.wastickerapp.ui.scanner;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the media store's images and groups them by folder into buckets.
 */
public class ScanFolders extends GalleryBuckets {

    /**
     * Supplies the content resolver used for each scan.
     */
    private final Activity activity;

    public ScanFolders(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rescans and refills buckets in place, since the list adapter holds this same list. Every
     * folder is kept (-1, the only filter passed). A null cursor gives no folders.
     */
    @SuppressWarnings("unchecked")
    public void setFilter(int filter) {
        String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name", "_display_name", "_size"};
        // Keeps folders in the order their first image appears in the cursor.
        LinkedHashMap<Long, Bundle> folders = new LinkedHashMap<>();
        // try-with-resources closes the cursor and accepts a null one without error.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long bucketId = cursor.getLong(cursor.getColumnIndexOrThrow("bucket_id"));
                // A new bucket_id starts a folder whose name comes from its first row.
                Bundle folder = folders.get(bucketId);
                if (folder == null) {
                    folder = new Bundle();
                    folder.putLong("bucket_id", bucketId);
                    folder.putString("bucket_display_name", cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")));
                    folder.putSerializable("_data", new ArrayList<Bundle>());
                    folders.put(bucketId, folder);
                }
                Bundle image = new Bundle();
                image.putLong("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                image.putString("_data", cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                image.putString("_display_name", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
                image.putLong("_size", cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
                // The list fetched back is the one stored in the bundle, so adding to it updates
                // the folder.
                ArrayList<Bundle> images = (ArrayList<Bundle>) folder.getSerializable("_data");
                images.add(image);
                // The count is rewritten after each image, so it always equals the list size.
                folder.putInt("_count", images.size());
                // A missing _size reads as 0 at first, so the total runs up; images of 100 and 250
                // bytes give 350.
                folder.putLong("_size", folder.getLong("_size") + image.getLong("_size"));
            }
        }
        // Cleared and refilled rather than replaced, so holders of this list see the new folders.
        buckets.clear();
        buckets.addAll(folders.values());
    }
}
