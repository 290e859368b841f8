/*
 * Handles the choice made in the avatar picker dialog. Index 0 launches the camera with an output
 * file under the image cache directory, and any other index opens the gallery picker. Results
 * return to PersonalFragment.onActivityResult as request codes 100 and 101.
 */
package com.evlerix.im.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.sdk.util.GalleryUtil;
import com.evlerix.im.util.UserPrefs;

import java.io.File;
import java.util.Date;

class PickImageListener implements DialogInterface.OnClickListener {
    final PersonalFragment fragment;

    PickImageListener(PersonalFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            String compressName = UserPrefs.getUserId() + "_" + new Date().getTime() + ".jpg";
            // The path is stored on the fragment before launch, because onActivityResult reads
            // this field, not the result intent, for camera photos.
            fragment.cameraImagePath = CacheManager.getImageDir() + compressName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fragment.cameraImagePath)));
            try {
                // If no camera or gallery app exists, the user gets a toast instead of
                // ActivityNotFoundException escaping.
                fragment.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                GalleryUtil.showToast("您的设备没有相机应用，请安装相机应用");
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                fragment.startActivityForResult(intent, 101);
            } catch (ActivityNotFoundException e) {
                GalleryUtil.showToast("没有对应图库应用，请拍照上传");
            }
        }
    }
}
