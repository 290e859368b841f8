/*
 * Background thread that deletes stored notices by the given notice's sender, keeping the database
 * call off the UI thread.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.model.Notice;

class DeleteNoticeThread extends Thread {

    final DeleteItemListener listener ;
    final Notice notice ;

    DeleteNoticeThread(DeleteItemListener listener , Notice notice) {
        this.listener = listener ;
        this.notice = notice ;
    }

    @Override
    public void run() {
        NoticeStore.deleteByFrom(notice.getFrom());
    }
}
