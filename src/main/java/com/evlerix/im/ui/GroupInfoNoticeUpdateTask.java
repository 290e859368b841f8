package com.evlerix.im.ui;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoNoticeUpdateTask extends BaseTask {
    GroupInfoNoticeUpdateTask(GroupInfoNoticeClickListener paramGroupInfoNoticeClickListener, String paramstring) {
    	listener = paramGroupInfoNoticeClickListener;
    	notice = paramstring;
    }

    @Override
    public void runTask() {
		boolean flag = ChatRoomFetcher.updateNotice(notice, listener.activity.room.getClassId(), listener.activity.room.getRoomId());
    	listener.activity.runOnUiThread(new GroupInfoNoticeUpdateRunnable(this, flag));
    }
final GroupInfoNoticeClickListener listener;
final String notice;
}
