/* Stand-in for Android-Image-Cropper's CropImageView (not served by the registries): the app uses
 * only its nested result type, CropResult, so the view itself is not rebuilt. */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    /** The outcome of a crop: the cropped image's uri, or the error that stopped it. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
