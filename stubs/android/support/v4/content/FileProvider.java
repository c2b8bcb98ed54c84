// Stand-in for the Android support library's FileProvider: getUriForFile gives
// content://authority/<root name>/<path under the root> for files under the roots that the
// provider's android.support.FILE_PROVIDER_PATHS meta-data declares, and the provider serves them.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String PATHS = "android.support.FILE_PROVIDER_PATHS";

    private Map<String, File> roots;

    /** The roots the paths XML declares, by name and in its order; read as the library does at install. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        XmlResourceParser in = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA).loadXmlMetaData(pm, PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + PATHS + " meta-data");
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try {
            for (int type; (type = in.next()) != XmlPullParser.END_DOCUMENT; ) {
                File base = type != XmlPullParser.START_TAG ? null
                        : in.getName().equals("files-path") ? context.getFilesDir()
                        : in.getName().equals("cache-path") ? context.getCacheDir()
                        : in.getName().equals("external-path") ? Environment.getExternalStorageDirectory()
                        : in.getName().equals("external-cache-path") ? context.getExternalCacheDir() : null;
                if (base != null) {
                    roots.put(in.getAttributeValue(null, "name"), new File(base, in.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + PATHS + " meta-data", e);
        }
        return roots;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            // The first root in XML order that holds the file wins, whereas the library picks the
            // root with the longest matching path.
            for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
                String under = root.getValue().getPath() + "/";
                if (path.startsWith(under)) {
                    return new Uri.Builder().scheme("content").authority(authority).path(root.getKey() + "/" + path.substring(under.length())).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    /** The file a URI of getUriForFile names: the path after the root name, under that root. */
    private File fileFor(Uri uri) {
        String name = uri.getPathSegments().get(0);
        if (!roots.containsKey(name)) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        // The path is joined as given; the library canonicalizes it and throws SecurityException
        // when it lands outside the root.
        return new File(roots.get(name), uri.getPath().substring(name.length() + 2));
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // This skips the library's checks that the provider is not exported and grants URI
        // permissions; the library throws SecurityException when either fails.
        roots = roots(context, info.authority.split(";")[0]);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** The file's display name and size. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // The projection is ignored, so both columns are always returned.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
