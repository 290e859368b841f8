/*
 * Hands loaded albums to the picture picker. A null result is ignored, and so is any result that
 * arrives while the activity is finishing, so a closing screen is not updated.
 */
package com.evlerix.im.ui;

import com.evlerix.im.model.PictureAlbum;

import java.util.ArrayList;

/**
 * 相册信息加载完成回调接口
 */
class PicturePickAlbumsCallback implements PicturePickActivity.AlbumLoader.AlbumsCallback {
    final PicturePickActivity activity;

    PicturePickAlbumsCallback(PicturePickActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onAlbumsLoaded(ArrayList<PictureAlbum> results) {
        if (activity.isFinishing() || results == null) {
            return;
        } else {
            activity.setAlbums(results);
        }
    }
}
