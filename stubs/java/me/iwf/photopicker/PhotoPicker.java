// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves here.
// Written from the app's callers only. The picking itself is done by Android's own picker
// (ACTION_GET_CONTENT for images, ACTION_IMAGE_CAPTURE for the camera) through
// PhotoPickerActivity, which copies the chosen image(s) to files and returns their paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Result sent back to the calling activity's onActivityResult (RESULT_OK, or RESULT_CANCELED when
 * nothing was picked):
 * - request code 101 when the camera was asked for or the picture is cropped, 233 for a plain pick
 *   from the images. Cropping is on unless setCrop(false) is called: the callers that read code
 *   233 turn it off, those that read 101 leave it on or turn it on;
 * - extra "SELECTED_PHOTOS": ArrayList&lt;String&gt; of file paths; extra "CAMEAR_PATH" (spelled
 *   as the callers read it): the first of those paths.
 */
public class PhotoPicker {
    static final int REQUEST_CODE = 233;
    static final int REQUEST_CODE_CAMERA_OR_CROP = 101;
    static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String KEY_CAMERA_PATH = "CAMEAR_PATH";

    static final String EXTRA_MAX_COUNT = "photopicker.max_count";
    static final String EXTRA_OPEN_CAMERA = "photopicker.open_camera";
    static final String EXTRA_CROP = "photopicker.crop";
    static final String EXTRA_CROP_X = "photopicker.crop_x";
    static final String EXTRA_CROP_Y = "photopicker.crop_y";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 1;
        private boolean openCamera;
        private boolean crop = true;
        private int cropX = 1;
        private int cropY = 1;

        /** How many images may be picked (more than 1 lets the system picker select several). */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /** The system picker shows its own preview; there is no second preview step here. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        /** Crop the picked image to the aspect ratio of setCropXY (a centre crop, no crop screen); on by default. */
        public PhotoPickerBuilder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public PhotoPickerBuilder setCropXY(int cropX, int cropY) {
            this.cropX = cropX;
            this.cropY = cropY;
            return this;
        }

        /** Colours of a crop screen; the centre crop here has no screen, so they are not used. */
        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusBarColor) {
            return this;
        }

        /** Take a new picture with the camera instead of picking one. */
        public PhotoPickerBuilder setOpenCamera(boolean openCamera) {
            this.openCamera = openCamera;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            intent.putExtra(EXTRA_OPEN_CAMERA, openCamera);
            intent.putExtra(EXTRA_CROP, crop);
            intent.putExtra(EXTRA_CROP_X, cropX);
            intent.putExtra(EXTRA_CROP_Y, cropY);
            activity.startActivityForResult(intent,
                    openCamera || crop ? REQUEST_CODE_CAMERA_OR_CROP : REQUEST_CODE);
        }
    }
}
