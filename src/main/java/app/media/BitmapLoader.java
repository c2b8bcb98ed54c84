/*
 * Decodes sticker images into bitmaps scaled down to about a requested size, either from a file
 * path or from bytes read through StickerPackLoader. Each decode takes two passes: the first reads
 * only the bounds, and the second decodes the pixels with a power-of-two sample size. Both public
 * loaders return the ic_sticker_blank drawable when an exception is thrown.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a4e.vsk.wastickerapp.R;

import app.sticker.model.StickerPackLoader;

public class BitmapLoader {
    /**
     * Finds the largest power of two that still leaves both sides at or above the request. For a
     * 400x400 image and a 100x100 request, the halves are 200, and the sample size goes 1, 2, then
     * 4, where 200/4=50 ends the loop, so it returns 4 and decodes at 100x100. An image already
     * within the request gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;

            for(int halfWidth = width / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
                ;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a square target of size by size; the blank drawable covers only exceptions from
     * decodeFileSampled.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, int size) {
        try {
            return decodeFileSampled(path, size, size);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_blank);
    }

    public static Bitmap loadStickerBitmap(Context context, String packIdentifier, String fileName) {
        // Reads through the sticker content provider authority given here.
        return loadStickerAsset(context, "com.a4e.vsk.wastickerapp.stickercontentprovider", packIdentifier, fileName);
    }

    public static Bitmap loadStickerAsset(Context context, String authority, String packIdentifier, String fileName) {
        try {
            byte[] bytes = StickerPackLoader.readStickerAsset(context, authority, packIdentifier, fileName);
            // Sticker assets are always sampled toward 100x100.
            return decodeBytesSampled(bytes, 100, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_blank);

    }

    static Bitmap decodeFileSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static Bitmap decodeBytesSampled(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A null data array throws here, and loadStickerAsset turns that into the blank drawable.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
