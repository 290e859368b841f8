/*
 * Handles the choice made in the class screen's media dialog: item 0 opens the camera through
 * takePhoto, and any other index opens the gallery picker.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * 点击多媒体上传按钮弹出的选项的listener。
 */
class ClassStateDialogListener implements DialogInterface.OnClickListener {
    private final PublishClassStateActivity activity;

    ClassStateDialogListener(PublishClassStateActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {//Take Photo.
            activity.takePhoto();
        } else { // Pick from gallery
            activity.pickFromGallery();
        }
    }
}
