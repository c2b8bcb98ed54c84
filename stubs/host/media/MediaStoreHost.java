// Stand-in for the device's media store provider (authority "media"): answers
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI with one row per image file found under the
// external storage directory, skipping folders that hold a .nomedia file.
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class MediaStoreHost extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name",
            "_display_name", "_size", "date_modified", "mime_type"};
    private static final Map<String, String> IMAGE_TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg",
            "png", "image/png", "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        // Selection, its arguments and sortOrder are ignored here, unlike the media store, which
        // filters and orders by them. Rows come in the order of the sorted directory walk.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addImages(Environment.getExternalStorageDirectory(), cursor);
        return cursor;
    }

    private static void addImages(File dir, MatrixCursor cursor) {
        File[] files = dir.listFiles();
        // As the media store does: a folder holding a .nomedia file is skipped, with what is under it.
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(file, cursor);
                continue;
            }
            String name = file.getName();
            String mimeType = IMAGE_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (mimeType == null) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            // Unlike media store ids, which stay with a file, this id is the row's place in this
            // query's walk, so it can change when files are added or removed.
            row.add("_id", cursor.getCount());
            row.add("_data", file.getAbsolutePath());
            // As the media store does: the hash of the folder's lower-cased path.
            row.add("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.add("bucket_display_name", dir.getName());
            row.add("_display_name", name);
            row.add("_size", file.length());
            row.add("date_modified", file.lastModified() / 1000);
            row.add("mime_type", mimeType);
        }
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
