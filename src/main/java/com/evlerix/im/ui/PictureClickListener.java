package com.evlerix.im.ui;

import android.content.Intent;

import com.evlerix.im.adapter.PictureGridAdapter;
import com.evlerix.im.model.PictureItem;

/**
 * 图片点击事件监听器
 */
class PictureClickListener implements PictureGridAdapter.OnPictureClickListener {
    final PicturePickActivity activity;

    PictureClickListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureClick(PictureItem item, int pos) {
        // Opens the preview at the tapped position in the current album. The result returns under
        // REQUEST_PREVIEW, which the activity's result handling must match.
        Intent intent = new Intent(activity, ShowAlbumPictureActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("PreviewType", 1);
        intent.putExtra("AlbumPosition", activity.albumPosition);
        activity.startActivityForResult(intent, PicturePickActivity.REQUEST_PREVIEW);
    }
}
