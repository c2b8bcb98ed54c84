/*
 * Drives the image chooser end to end under Robolectric, with the test playing the other screens
 * itself. pick taps a source button and answers the gallery intent. crop runs CropHelper and the
 * cropper activity from the intents they start, then feeds the cropper's result back. Each test
 * then hands results to the chooser by receiveResult. setUp clears PermissionHelper's static
 * instance, grants storage and camera permissions, and writes a 300x200 blue PNG into DCIM for the
 * picking tests. touch builds multi-pointer MotionEvents so the editor's zoom, pan and erase can
 * be checked pixel by pixel.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.a4e.imageeditor.Chooser;
import com.a4e.imageeditor.crop.CropHelper;
import com.a4e.imageeditor.editor.Brush;
import com.a4e.imageeditor.editor.ImageEditor;
import com.a4e.imageeditor.editor.Touch;
import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.vsk.wastickerapp.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import app.media.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pick an image (gallery, camera, sticker gallery), crop, erase, and the webp result. */
@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Rewritten before each test by setUp; the crop, size and colour assertions rely on its
     * 300x200 blue content.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // PermissionHelper keeps a static instance; clearing it means each test starts without one
        // left from an earlier test.
        PermissionHelper.instance = null;
        // Granted up front so the flows below do not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photo = ImageFiles.png(new File(Environment.getExternalStorageDirectory(), "DCIM"), "photo.png", 300, 200, Color.BLUE);
    }

    private Chooser openChooser() {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // can be clicked.
        return Robolectric.buildActivity(Chooser.class, new Intent(app, Chooser.class)).setup().get();
    }

    /** Taps a chooser button and answers the gallery intent it starts with the image. */
    private ShadowActivity.IntentForResult pick(Chooser chooser, int button, int requestCode, Uri image) {
        chooser.findViewById(button).performClick();
        // The button starts a chooser intent that wraps the gallery request in EXTRA_INTENT, which
        // is why the type is read from the wrapped intent.
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals("image/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Answers the request as the gallery would, with the image as data.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Whatever the chooser starts next is returned: CropHelper normally, or null when the
        // chooser finishes at once, as the sticker-gallery test expects.
        return shadowOf(chooser).getNextStartedActivityForResult();
    }

    /** Runs CropHelper as started, plays the cropper from the intent it starts, and hands the result back. */
    private CropHelper crop(ShadowActivity.IntentForResult toHelper) {
        assertEquals(CropHelper.class.getName(), toHelper.intent.getComponent().getClassName());
        CropHelper helper = Robolectric.buildActivity(CropHelper.class, toHelper.intent).setup().get();
        ShadowActivity.IntentForResult toCropper = shadowOf(helper).getNextStartedActivityForResult();
        // 203 is the request code CropHelper is expected to use for the cropper activity.
        assertEquals(203, toCropper.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        // Robolectric does not route results between separately built activities, so the cropper's
        // result code and intent are passed to the helper by hand.
        shadowOf(helper).receiveResult(toCropper.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The helper must finish after getting the cropper's result, on success and on failure
        // alike; the error test relies on this too.
        assertTrue(helper.isFinishing());
        return helper;
    }

    /**
     * Dispatches one MotionEvent with n = xy.length / 2 pointers, ids 0..n-1, at the given (x, y)
     * pairs; e.g. touch(v, MOVE, 10, 20, 30, 40) puts pointer 0 at (10, 20) and pointer 1 at (30,
     * 40), and an odd trailing value is ignored.
     */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, pressure and size 1, and meta state, button state,
        // precision, device, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Reads the bitmap the view displays at image coordinates, not screen coordinates, so the
     * result shows the erase state whatever the zoom and pan.
     */
    private static int shownAlpha(Touch view, int x, int y) {
        return Color.alpha(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y));
    }

    @Test
    public void galleryCropEraseAndReturnWebp() throws Exception {
        Chooser chooser = openChooser();
        // Request code 2 is the gallery; what it starts next is the crop helper.
        ShadowActivity.IntentForResult toHelper = pick(chooser, R.id.btnGallery, 2, Uri.fromFile(photo));
        CropHelper helper = crop(toHelper);
        shadowOf(chooser).receiveResult(toHelper.intent, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
        ShadowActivity.IntentForResult toEditor = shadowOf(chooser).getNextStartedActivityForResult();
        // Request code 4 opens the editor on the cropped image.
        assertEquals(4, toEditor.requestCode);
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, toEditor.intent).setup().get();

        Touch image = editor.findViewById(R.id.drawingImageView);
        Brush brush = editor.findViewById(R.id.brushContainingView);
        ((SeekBar) editor.findViewById(R.id.sb_width)).setProgress(80);
        ((SeekBar) editor.findViewById(R.id.sb_offset)).setProgress(30);
        // Progress 80 on the width bar gives an outer radius of 50, and the offset bar's 30 passes
        // straight through; the strokes below depend on both values.
        assertEquals(50, brush.outerRadius, 0.01);
        assertEquals(30, brush.offset, 0.01);

        // Two fingers around the image centre: spread to twice the distance, then drag by (20, 10).
        float zoom = image.getCurrentZoom();
        PointF t = image.getTransForm();
        // The view maps an image point p to trans + p * zoom, so (cx, cy) is the screen position
        // of image point (100, 100).
        float cx = t.x + 100 * zoom, cy = t.y + 100 * zoom;
        touch(image, MotionEvent.ACTION_DOWN, cx - 20, cy);
        // POINTER_DOWN and POINTER_UP carry the index of the changing pointer in the bits above
        // ACTION_POINTER_INDEX_SHIFT; here that index is 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(image, MotionEvent.ACTION_POINTER_DOWN | second, cx - 20, cy, cx + 20, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        // The gap between the fingers goes from 40 to 80, which doubles the zoom.
        touch(image, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        // Both fingers move by (+20, +10) at an unchanged gap of 80, so the midpoint moves from
        // (cx, cy) to (cx + 20, cy + 10) with no further zoom.
        touch(image, MotionEvent.ACTION_MOVE, cx - 20, cy + 10, cx + 60, cy + 10);
        touch(image, MotionEvent.ACTION_POINTER_UP | second, cx - 20, cy + 10, cx + 60, cy + 10);
        touch(image, MotionEvent.ACTION_UP, cx - 20, cy + 10);
        assertEquals(2 * zoom, image.getCurrentZoom(), 0.01);
        // Image point (100, 100) stays under the midpoint at double zoom: trans.x = (cx + 20) -
        // 100 * 2 * zoom = cx + 20 - 200 * zoom, and the same holds in y with cy + 10.
        assertEquals(cx + 20 - 200 * zoom, image.getTransForm().x, 0.5);
        assertEquals(cy + 10 - 200 * zoom, image.getTransForm().y, 0.5);
        // Zooming and panning leave the image pixels untouched.
        assertEquals(255, shownAlpha(image, 100, 100));

        // One finger across the middle row; the offset puts the stroke 30 px above the finger.
        zoom = image.getCurrentZoom();
        t = image.getTransForm();
        // Screen y of image row 100 plus 30 px; the brush offset draws 30 px above the finger, so
        // the stroke runs along row 100.
        float y = t.y + 100 * zoom + 30;
        touch(image, MotionEvent.ACTION_DOWN, t.x + 40 * zoom, y);
        // Moves in steps of 10 image pixels from x = 40 to x = 160, passing over image point (100,
        // 100).
        for (int x = 50; x <= 160; x += 10) touch(image, MotionEvent.ACTION_MOVE, t.x + x * zoom, y);
        touch(image, MotionEvent.ACTION_UP, t.x + 160 * zoom, y);
        assertEquals(0, shownAlpha(image, 100, 100));
        // Row 70, 30 image pixels above the stroke, stays opaque, which bounds how far the stroke
        // reaches.
        assertEquals(255, shownAlpha(image, 100, 70));
        View undo = editor.findViewById(R.id.iv_undo), redo = editor.findViewById(R.id.iv_redo);
        // The finished stroke is one undo step: after undoing it, undo is disabled and redo
        // enabled, and redo erases again.
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(255, shownAlpha(image, 100, 100));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(0, shownAlpha(image, 100, 100));

        editor.findViewById(R.id.iv_done).performClick();
        // Saving runs in the background; waitUntil pumps the main looper until the editor
        // finishes, for at most 60 s.
        ImageFiles.waitUntil(editor::isFinishing);
        shadowOf(chooser).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String result = shadowOf(chooser).getResultIntent().getStringExtra("RETURN_FILE");
        // The returned path names a WebP file scaled to 512 wide.
        assertTrue(result.endsWith(".webp"));
        Bitmap sticker = BitmapFactory.decodeFile(result);
        assertEquals(512, sticker.getWidth());
        assertEquals(0, Color.alpha(sticker.getPixel(256, 256)));   // erased
        assertEquals(0, Color.alpha(sticker.getPixel(5, 5)));       // outside the oval crop
        // (256, 150) lies inside the oval and above the erased band; the thresholds instead of
        // exact values allow for small colour changes in the saved file.
        int kept = sticker.getPixel(256, 150);
        assertTrue(Color.alpha(kept) == 255 && Color.blue(kept) > 240 && Color.red(kept) < 16);
    }

    @Test
    public void cameraPhotoGoesToCropAndStickerGalleryReturnsAsIs() throws Exception {
        Chooser chooser = openChooser();
        chooser.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        // The camera button starts an image capture with request code 1 and an "output" URI for
        // the photo.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra("output");
        // Plays the camera: writes the blue photo as JPEG to that URI, then reports RESULT_OK with
        // no data intent, so the chooser must read the photo from the URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            BitmapFactory.decodeFile(photo.getPath()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult toCrop = shadowOf(chooser).getNextStartedActivityForResult();
        // Request code 3 sends the camera photo to cropping, with the whole 300x200 image as data.
        assertEquals(3, toCrop.requestCode);
        assertEquals("300x200", ImageFiles.size(new File(toCrop.intent.getData().getPath())));

        // The sticker-gallery button uses request code 5 and starts nothing afterwards; the
        // chooser returns the picked image scaled to 512x512, without crop or edit.
        assertNull(pick(chooser, R.id.btnGallerySticker, 5, Uri.fromFile(photo)));
        assertTrue(chooser.isFinishing());
        File result = new File(shadowOf(chooser).getResultIntent().getStringExtra("RETURN_FILE"));
        assertEquals("512x512", ImageFiles.size(result));
    }

    @Test
    public void cropErrorShowsToastAndEndsWithoutResult() throws Exception {
        // Bytes that are no image, saved as .png, make cropping fail.
        File notImage = new File(app.getCacheDir(), "broken.png");
        Files.write(notImage.toPath(), "not an image".getBytes());
        Chooser chooser = openChooser();
        ShadowActivity.IntentForResult toHelper = pick(chooser, R.id.btnGallery, 2, Uri.fromFile(notImage));
        CropHelper helper = crop(toHelper);
        // The helper reports the failure as a toast and a cancelled result; the chooser then ends
        // cancelled without opening the editor.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(helper).getResultCode());
        shadowOf(chooser).receiveResult(toHelper.intent, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void withoutCropAGalleryContentUriIsReturned() throws Exception {
        // A file in the external cache, passed below through FileUtils.getFileUri, stands for a
        // gallery image reached by a content URI rather than the file URIs of the other tests.
        File shared = ImageFiles.png(app.getExternalCacheDir(), "shared.png", 300, 200, Color.BLUE);
        // With crop and edit off the chooser returns the picked image directly, though still
        // stored as a 512x512 file.
        Intent intent = new Intent(app, Chooser.class).putExtra("crop", false).putExtra("edit", false);
        Chooser chooser = Robolectric.buildActivity(Chooser.class, intent).setup().get();
        pick(chooser, R.id.btnGallery, 2, FileUtils.getFileUri(app, shared));
        assertTrue(chooser.isFinishing());
        File result = new File(shadowOf(chooser).getResultIntent().getStringExtra("RETURN_FILE"));
        assertEquals("512x512", ImageFiles.size(result));
    }

    @Test
    public void recreatedCropHelperOpensNoSecondCropScreen() {
        // Started directly with the photo as data, the helper opens the cropper with request code
        // 203 during setup.
        ActivityController<CropHelper> helper = Robolectric.buildActivity(CropHelper.class,
                new Intent(app, CropHelper.class).setData(Uri.fromFile(photo))).setup();
        assertEquals(203, shadowOf(helper.get()).getNextStartedActivityForResult().requestCode);
        // recreate() rebuilds the activity as after a configuration change; the new instance must
        // not start the cropper again, or a second crop screen would open.
        helper.recreate();
        assertNull(shadowOf(helper.get()).getNextStartedActivityForResult());
    }

    @Test
    public void brushDrawsWhereItsParentTranslatedTheCanvas() {
        // The canvas is moved down 100 px as a parent view would do, so the brush's circle must
        // show with alpha 200 at centerY + 100 in the bitmap.
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        canvas.save();
        canvas.translate(0, 100);
        Brush brush = new Brush(app);
        brush.draw(canvas);
        assertEquals(200, Color.alpha(shown.getPixel((int) brush.centerX, (int) brush.centerY + 100)));
    }
}
