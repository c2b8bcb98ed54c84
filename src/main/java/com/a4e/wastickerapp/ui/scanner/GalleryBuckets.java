package com.a4e.wastickerapp.ui.scanner;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Gallery folders, one bundle each: bucket_id (long), bucket_display_name, _count (int), _size
 * (long, the folder's total), _data (the folder's images, a Serializable ArrayList of bundles
 * with _id, _data, _display_name and _size) and SAVED (boolean) only when set.
 */
public class GalleryBuckets {

    public final ArrayList<Bundle> buckets = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ArrayList<Bundle> getBucketImages(int position) {
        return (ArrayList<Bundle>) buckets.get(position).getSerializable("_data");
    }
}
