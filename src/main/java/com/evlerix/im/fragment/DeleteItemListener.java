/*
 * Handles a choice in the long-press dialog on the recent list. It reads the notice at the stored
 * position, removes it from the adapter at once, and leaves the stored deletion to a background
 * thread.
 */
package com.evlerix.im.fragment;

import android.content.DialogInterface;

import com.evlerix.im.model.Notice;

/**
 * 删除消息列表项监听器
 */
class DeleteItemListener implements DialogInterface.OnClickListener {

    final RecentFragment fragment ;
    final int position;

    DeleteItemListener(RecentFragment fragment , int position) {
        this.fragment = fragment ;
        this.position = position ;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Read the item before removeItem, since after removal the position may point at another
        // entry or none.
        Notice notice = (Notice)fragment.adapter.getItem(position);
        fragment.adapter.removeItem(position);
        new DeleteNoticeThread(this ,notice).start();

    }
}
