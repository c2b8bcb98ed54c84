/*
 * Each public save method decodes its source, bytes or a file, through BitmapLoader at the target
 * size and hands the result to saveFitted, which letterboxes it into a square, compresses it and
 * writes dest. saveStickerDefault skips decoding and fits a bitmap the caller already has.
 * displayBitmap only decodes at the size asked for and shows the result, with no fitting or
 * writing.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes images in WhatsApp's sizes: 512x512 WebP stickers and 96x96 PNG tray icons. A source
 * that cannot be decoded writes nothing.
 */
public class BitmapUtils {

    /**
     * Side of the square every sticker is written at, used both as the decode target and as the
     * fitted output size.
     */
    private static final int STICKER_SIZE = 512;
    private static final int TRAY_SIZE = 96;

    public static void saveStickerImage(byte[] data, File dest) {
        saveFitted(BitmapLoader.decodeBytesSampled(data, STICKER_SIZE, STICKER_SIZE), dest, STICKER_SIZE, Bitmap.CompressFormat.WEBP);
    }

    public static void saveStickerImage(File source, File dest) {
        saveFitted(BitmapLoader.decodeFileSampled(source.getAbsolutePath(), STICKER_SIZE, STICKER_SIZE), dest, STICKER_SIZE, Bitmap.CompressFormat.WEBP);
    }

    /**
     * The bitmap is not resampled first; saveFitted scales it to any size, and it is not recycled
     * afterwards, so the caller keeps it.
     */
    public static void saveStickerDefault(Bitmap bitmap, File dest) {
        saveFitted(bitmap, dest, STICKER_SIZE, Bitmap.CompressFormat.WEBP);
    }

    public static void saveTrayImage(byte[] data, File dest) {
        saveFitted(BitmapLoader.decodeBytesSampled(data, TRAY_SIZE, TRAY_SIZE), dest, TRAY_SIZE, Bitmap.CompressFormat.PNG);
    }

    public static void saveTrayImage(File source, File dest) {
        saveFitted(BitmapLoader.decodeFileSampled(source.getAbsolutePath(), TRAY_SIZE, TRAY_SIZE), dest, TRAY_SIZE, Bitmap.CompressFormat.PNG);
    }

    public static void displayBitmap(String path, ImageView imageView, int width, int height) {
        imageView.setImageBitmap(BitmapLoader.decodeFileSampled(path, width, height));
    }

    /**
     * Scales the bitmap to fit a transparent size x size square, aspect kept and centred.
     */
    private static void saveFitted(Bitmap source, File dest, int size, Bitmap.CompressFormat format) {
        if (source == null) return;
        Bitmap fitted = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The smaller ratio makes the longer side fill the square. For example, a 1024x512 source
        // gives scale min(0.5, 1.0) = 0.5, so it is drawn at 512x256 with left 0 and top 128.
        float scale = Math.min((float) size / source.getWidth(), (float) size / source.getHeight());
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        // A null source rect draws the whole bitmap, and the filter flag smooths the scaling.
        new Canvas(fitted).drawBitmap(source, null, new Rect(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // Quality 90 applies to WebP; PNG is lossless and ignores it.
            fitted.compress(format, 90, out);
        } catch (Exception ex) {
            // A failed write is only logged, so callers get no error and dest may be missing or
            // partial.
            FileLogger.logError("saveFitted", ex.toString());
        }
        // Only the new square is recycled; the decoded source is left alone.
        fitted.recycle();
    }
}
