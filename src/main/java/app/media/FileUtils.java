/*
 * File helpers: build a Uri for a file that other apps can read, create or copy files, write
 * strings, and start view or send intents for a file or a Uri. Opening or sharing goes
 * openOrShareFile, then getFileUri, then a MIME lookup by extension, then openOrShareUri, which
 * starts the activity. Failures are logged with FileLogger or returned as null and are never
 * thrown to the caller, so only createFile reports failure through its result.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        String authority;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            authority = "com.a4e.vsk.wastickerapp.provider";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * An existing file is returned untouched; any exception, such as a missing directory, yields
     * null. The result of createNewFile is not checked.
     */
    public static File createFile(String fileName, String dirName) {
        try {
            File file = new File(dirName, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites destFile with the asset's bytes, copied in 1 KB chunks; failures are only logged.
     */
    public static void copyAssetTo(Context context, String assetFile, File destFile) {
        InputStream from=null;
        try {
            try {
                if (destFile.exists()) {
                    destFile.delete();
                }
                from = context.getAssets().open(assetFile);
                // try-with-resources closes the output even when a read throws; the asset stream
                // is closed in the outer finally.
                try (FileOutputStream to = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    for (;(read = from.read(buffer)) != -1;) {
                        to.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                FileLogger.logError("copyAssetTo", e.toString());
            }
        }finally {
            if (from != null) {
                try {
                    from.close();
                } catch (Exception e) {
                    FileLogger.logError("copyAssetTo", e.toString());
                }
            }
        }
    }

    public static void copyFile(File fromFile, File toFile) {
        copyFile(fromFile, toFile, false);
    }

    /**
     * With delSource true this acts as a move: the source is deleted only after the channel copy
     * returned without error.
     */
    public static void copyFile(File fromFile, File toFile, boolean delSource) {
        FileInputStream from = null;
        // the source is only deleted after a complete copy
        boolean copied = false;
        try {
            try {
                // A missing source, or one that is a directory, returns quietly and leaves toFile
                // untouched.
                if (!fromFile.exists() || !fromFile.isFile()) {
                    return;
                }
                from = new FileInputStream(fromFile);
                try (FileOutputStream to = new FileOutputStream(toFile)) {
                    FileChannel inc = from.getChannel();
                    FileChannel outc = to.getChannel();
                    outc.transferFrom(inc, 0L, inc.size());
                    inc.close();
                    outc.close();
                }
                copied = true;
            }catch( Exception e) {
                    FileLogger.logError("copyFile", e.toString());
            }
        } finally {
            if (from != null) {
                try {
                    from.close();
                    // from is always set when copied is true, so the delete can sit inside this
                    // null check.
                    if (copied && delSource) {
                        fromFile.delete();
                    }
                } catch (Exception e) {
                    FileLogger.logError("copyFile", e.toString());
                }
            }
        }
    }

    /**
     * ACTION_VIEW carries the Uri as the intent data; any other action, such as ACTION_SEND,
     * attaches it as EXTRA_STREAM with the given type.
     */
    public static void openOrShareUri(String action, Context context, Uri uri, String type) {
        try{
            Intent intent=new Intent(action);
            if(action.equals(Intent.ACTION_VIEW)){
                intent.setDataAndType(uri,type);
            }else{
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                intent.setType(type);
            }
            // NEW_TASK is needed when context is not an Activity, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Receiving apps need a read grant to open a content Uri.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError("openOrShareUri",e.toString());
        }
    }

    public static void openOrShareFile(String action, Context context, File file) {
        try {
            Uri uri;
            // Both branches match what getFileUri does.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri  = FileUtils.getFileUri(context, file);
            } else {
                uri = Uri.fromFile(file);
            }
            String type;
            if (file.isDirectory()) {
                // Directories get "resource/folder" in place of a MIME lookup.
                type ="resource/folder";
            }else {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String filePath = file.getPath();
                type="*/*";
                if(myMime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(filePath.replace(" ","")))){
                    type = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath.replace(" ","")));
                }
            }
            FileUtils.openOrShareUri(action, context, uri, type);
        } catch (Exception ex) {
            FileLogger.logError("openAFile", ex.toString());
        }
    }

    /**
     * Replaces the file's contents, using the platform default charset.
     */
    public static void writeToFile(String content, File file) {
        try (OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(file))) {
            outStream.write(content);
        } catch (Exception ex) {
            FileLogger.logError("Exception", "File write failed: " + ex.toString());
        }
    }

    /**
     * Shares a single file through ACTION_SEND.
     */
    public static void shareFile(Context context, File file) {
        FileUtils.openOrShareFile(Intent.ACTION_SEND, context, file);
    }
}
