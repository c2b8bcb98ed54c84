// Stand-in for the image cropper's CropImageActivity: without asking the user, it crops the
// centred region of the asked aspect ratio (masked to an oval for OVAL) and writes it in the asked
// format to the cache dir.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        setTitle(request.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        Intent result = new Intent();
        try {
            result.setData(crop(request));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Intent request) throws IOException {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(request.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode image " + request.getData());
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, width);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, height);
        // The largest region of that ratio that fits, centred.
        int cropWidth = (int) Math.min(width, (long) height * aspectX / aspectY);
        int cropHeight = (int) Math.min(height, (long) cropWidth * aspectY / aspectX);
        if (cropWidth <= 0 || cropHeight <= 0) {
            throw new IOException("Image too small to crop");
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;

        Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // For OVAL, the library still returns a rectangular image and leaves masking to the
        // caller. This stub draws the oval first and keeps only the source pixels that fall inside
        // it.
        if (request.getSerializableExtra(CropImage.EXTRA_SHAPE) == CropImageView.CropShape.OVAL) {
            canvas.drawOval(new RectF(0, 0, cropWidth, cropHeight), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, -left, -top, paint);

        Bitmap.CompressFormat format = (Bitmap.CompressFormat) request.getSerializableExtra(CropImage.EXTRA_FORMAT);
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        // The extension is the format's lower-cased name, so JPEG output ends in .jpeg, where the
        // library names its file .jpg.
        File file = File.createTempFile("cropped", "." + format.name().toLowerCase(Locale.ROOT), getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(format, 90, out);
        }
        return Uri.fromFile(file);
    }
}
