// Stand-in for me.iwf PhotoPicker, which no registry serves: the intent that opens the picker
// (PhotoPickerActivity), whose result carries the picked files' paths under
// PhotoPickerActivity.KEY_SELECTED_PHOTOS.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /** The most photos to pick (1 by default). */
    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    /** Whether taking a new picture with the camera is offered beside the gallery. */
    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
