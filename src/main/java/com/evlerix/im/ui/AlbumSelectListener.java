/*
 * Handles a tap on an album row by marking only that album as selected in the shared static album
 * list. It then points the picture grid at the album, shows its name in both title views and
 * collapses the list.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.AlbumListAdapter;
import com.evlerix.im.model.PictureAlbum;

/**
 * 相册选择的监听器
 */
class AlbumSelectListener implements AlbumListAdapter.OnAlbumSelectListener {
    final PicturePickActivity activity;

    AlbumSelectListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumSelected(int pos) {
        int i = 0;
        // pos indexes PicturePickActivity.albums directly, so it must be in range; e.g. pos 2 of
        // three albums selects the third and clears the first two.
        for (PictureAlbum item : PicturePickActivity.albums) {
            if (pos == i) {
                item.setIsSelected(true);
            } else {
                item.setIsSelected(false);
            }
            i++;
        }
        activity.adapter.setCurrentAlbum(pos);
        activity.albumPosition = pos;
        activity.adapter.refresh();
        activity.albumName = PicturePickActivity.albums.get(pos).getAlbumName();
        activity.titleText.setText(activity.albumName);
        activity.albumNameText.setText(activity.albumName);
        activity.toggleAlbumList();
    }
}
