/*
 * Passes a tap on the picture grid's camera entry to the activity's openCamera.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PictureGridAdapter;

/**
 * 相机入口点击的监听器
 */
class PictureRefreshListener implements PictureGridAdapter.OnCameraClickListener {
    final PicturePickActivity activity;

    PictureRefreshListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraClick() {
        activity.openCamera();
    }
}
