/*
 * Gets one image from the gallery, the camera or an incoming intent URI, optionally passes it
 * through CropHelper and ImageEditor, and returns it as a saved WebP file path. Request codes tie
 * the steps together: 1 camera, 2 gallery, 3 crop, 4 editor, 5 sticker gallery. Results from 1 and
 * 2 go to startCropOrEdit, which either launches the crop step or decodes directly.
 * decodeAndContinue then launches the editor or finishes. The decoded image travels between steps
 * in the static editedBitmap, which finishWithResult writes to disk.
 */
package com.a4e.imageeditor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.a4e.imageeditor.crop.CropHelper;
import com.a4e.imageeditor.editor.ImageEditor;
import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.imageeditor.storage.SnapStorage;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

import app.media.BitmapUtils;
import app.media.FileUtils;

import java.io.File;
import java.io.InputStream;

public class Chooser extends BaseActivity {

    /**
     * Static, so it outlives this activity instance; onCreate resets it to null before any flow
     * starts.
     */
    public static Bitmap editedBitmap;
    private FrameLayout galleryButton;
    private FrameLayout cameraButton;
    private FrameLayout stickerButton;
    /**
     * URI of the image to decode: the crop output after request 3, or inputUri when cropping is
     * off.
     */
    private Uri pendingUri;
    /**
     * Source image: the intent's data, the gallery pick, or the camera's target file.
     */
    private Uri inputUri;
    private boolean cropEnabled = true;
    private boolean editEnabled = true;

    /**
     * Expects pendingUri to point at a readable image. A false result ends the activity without
     * setting a result.
     */
    private void decodeAndContinue(boolean cropResult) {
        if (!cropResult) {
            finish();
            return;
        }
        // Read through the resolver, since a gallery pick is a content URI, not a file path.
        try (InputStream in = getContentResolver().openInputStream(pendingUri)) {
            editedBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the cropped copy is deleted; when cropping is off, pendingUri equals inputUri and
        // the source file stays. The URI's path is used as a local file path.
        if (cropEnabled && pendingUri != null) {
            new File(pendingUri.getPath()).delete();
        }
        if (editEnabled) {
            startActivityForResult(new Intent(this, ImageEditor.class), 4);
        } else {
            finishWithResult(true);
        }
    }

    private void finishWithResult(boolean resultOk) {
        if (!resultOk) {
            finish();
            return;
        } else {
            // The timestamp gives each run a distinct file name unless two runs finish in the same
            // millisecond.
            File output = new File(SnapStorage.tempDir, "final_edited" + System.currentTimeMillis() + ".webp");
            BitmapUtils.saveStickerDefault(editedBitmap, output);

            Intent result = new Intent();
            // The caller gets RESULT_OK with the absolute path under the RETURN_FILE extra.
            result.putExtra("RETURN_FILE", output.getAbsolutePath());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void startCropOrEdit(boolean success) {
        if (!success) {
            finish();
            return;
        }
        if (cropEnabled) {
            Intent cropIntent = new Intent(this, CropHelper.class);
            cropIntent.setData(inputUri);
            startActivityForResult(cropIntent, 3);
        } else {
            pendingUri = inputUri;
            decodeAndContinue(true);
        }
    }

    /**
     * Runs once storage permission is granted; without an incoming URI, the activity waits for a
     * button press.
     */
    private void prepareAndProceed() {
        SnapStorage.createDirectories(this);
        if (inputUri != null) {
            startCropOrEdit(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_chooser, false);
        setMenuResource(0);
        setHomeAsUp(true);
        // When the base class reports it is not ready, no buttons are wired and no permission
        // check runs.
        if (!activityReady) {
            return;
        }
        galleryButton = findViewById(R.id.btnGallery);
        cameraButton = findViewById(R.id.btnCamera);
        stickerButton = findViewById(R.id.btnGallerySticker);
        inputUri = getIntent().getData();
        // Both flags default to true, so a plain launch both crops and edits.
        cropEnabled = getIntent().getBooleanExtra("crop", true);
        editEnabled = getIntent().getBooleanExtra("edit", true);

        galleryButton.setOnClickListener((v) -> {
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        cameraButton.setOnClickListener((v) -> {
            PermissionHelper helper = PermissionHelper.getInstance(this);
            // The callback is set before check so that it is in place when the permission result
            // arrives.
            helper.setCallback((returnCode) -> {
                if (PermissionHelper.hasPermissions(this, PermissionHelper.storageCameraPermissions)) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File myFile = new File(SnapStorage.snapsDir, "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Stored before launch so that case 1 can read the file the camera writes. The
                    // camera itself receives the URI from FileUtils.getFileUri instead.
                    inputUri = Uri.fromFile(myFile);
                    Uri uriForFile = FileUtils.getFileUri(Chooser.this, myFile);
                    intent.putExtra("output", uriForFile);
                    try {
                        intent.putExtra("return-data", true);
                        // The read grant lets the camera app access the output URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 1);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    BaseActivity.showToast(this, "Media and Camera Permission is required to edit images...");
                }
            });
            helper.check(PermissionHelper.storageCameraPermissions);
        });
        // Same picker as the gallery button, but request 5 skips cropping and editing.
        stickerButton.setOnClickListener((v) -> {
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        editedBitmap = null;


        PermissionHelper helper = PermissionHelper.getInstance(this);
        // Storage permission gates the whole activity: a refusal shows a toast and closes it.
        helper.setCallback((returnCode) -> {
            if (PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)) {
                prepareAndProceed();
            } else {
                BaseActivity.showToast(this, "Media Permission is required to edit images...");
                finish();
            }
        });
        helper.check(PermissionHelper.storagePermissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {


            case 3:
                if (resultCode == RESULT_OK) {
                    // CropHelper returns its output in the result data, and that URI becomes
                    // pendingUri for decoding.
                    this.pendingUri = intent.getData();
                    decodeAndContinue(true);
                } else {
                    decodeAndContinue(false);
                }
                return;

            // Editor result: success saves editedBitmap and returns its path; any other result
            // finishes without one.
            case 4:
                if (resultCode == RESULT_OK) {
                    finishWithResult(true);
                    return;
                }
                finishWithResult(false);
                return;

            case 5:
                if (resultCode == RESULT_OK) {
                    try {
                        inputUri = intent.getData();
                        // Decodes straight through the content resolver; a decode failure falls
                        // through to finishWithResult(false).
                        editedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), inputUri);
                        finishWithResult(true);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finishWithResult(false);
                return;


            // No data is read here, because inputUri was already set to the camera's target file
            // before launch.
            case 1:
                if (resultCode == RESULT_OK) {
                    startCropOrEdit(true);
                    return;
                }
                startCropOrEdit(false);
                return;


            case 2:
                if (resultCode == RESULT_OK) {
                    this.inputUri = intent.getData();
                    startCropOrEdit(true);
                    return;
                }
                startCropOrEdit(false);
                return;


            // Unknown request codes are ignored, and the activity stays open.
            default:
                break;
        }

    }

}
