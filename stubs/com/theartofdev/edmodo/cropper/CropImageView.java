// Stand-in for the image cropper's CropImageView: here only its option enums and crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, or null */
        public Exception getError() {
            return error;
        }
    }
}
