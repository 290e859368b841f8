/*
 * Closes the album list when the view is tapped while the list is visible; when the list is hidden
 * the tap does nothing.
 */
package com.evlerix.im.ui;

import android.view.View;

/**
 * 切换相册的监听器
 */
class AlbumToggleClickListener implements View.OnClickListener {
    final PicturePickActivity activity;

    AlbumToggleClickListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.albumListLayout.getVisibility() == View.VISIBLE) {
            activity.toggleAlbumList();
        }
    }
}
