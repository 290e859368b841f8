/*
 * Answers two camera questions: whether a given camera faces the front, and whether the device has
 * exactly two cameras.
 */
package com.evlerix.im.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

public class CameraUtils {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isFrontFacing(int cameraId) {
        // Camera.CameraInfo and getNumberOfCameras need API 9, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasDualCameras() {
        // The count must be exactly two; one camera, or three or more, gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() == 2) {
            return true;
        }
        return false;
    }

}
