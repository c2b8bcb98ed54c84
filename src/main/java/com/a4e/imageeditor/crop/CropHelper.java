/*
 * Serves as a pass-through screen for cropping. It takes the image URI from its launching intent
 * and opens the cropping library's activity, set up for a square, oval, guideline-marked crop
 * saved as PNG. It then hands the cropped image's URI back to its own caller and closes.
 */
package com.a4e.imageeditor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.a4e.wastickerapp.ui.base.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropHelper extends AppCompatActivity {

    private Uri sourceUri;

    @SuppressWarnings("ConstantConditions")
    public void startCrop() {

        // sourceUri is filled in onCreate before this runs.
        CropImage.ActivityBuilder cropImage = CropImage.activity(sourceUri);
        cropImage.setGuidelines(CropImageView.Guidelines.ON);
        cropImage.setAspectRatio(1, 1);
        cropImage.setActivityTitle("Crop Image");
        cropImage.setCropShape(CropImageView.CropShape.OVAL);
        cropImage.setOutputCompressFormat(Bitmap.CompressFormat.PNG);

        cropImage.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and leave the helper open.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent();
                // The reply carries only the cropped file's URI, as the intent data.
                resultIntent.setData(result.getUri());
                setResult(RESULT_OK, resultIntent);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // No result is set here, so the caller gets Android's default RESULT_CANCELED.
                BaseActivity.showToast(this, "Cropping failed: " + result.getError());
            }
            // Reached on success, error and user cancel alike, so the helper never outlives the
            // crop screen.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceUri = getIntent().getData();
        // A recreated helper finds the crop screen it started still open above it.
        if (savedInstanceState == null)
            startCrop();
    }
}
