/*
 * Background task that sends the notice for the activity's room, identified by class id and room
 * id, and posts the boolean outcome to GroupInfoNoticeUpdateRunnable on the UI thread.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoNoticeUpdateTask extends BaseTask {
    GroupInfoNoticeUpdateTask(GroupInfoNoticeClickListener listener, String notice) {
    	this.listener = listener;
    	this.notice = notice;
    }

    @Override
    public void runTask() {
		boolean success = ChatRoomFetcher.updateNotice(notice, listener.activity.room.getClassId(), listener.activity.room.getRoomId());
    	listener.activity.runOnUiThread(new GroupInfoNoticeUpdateRunnable(this, success));
    }
final GroupInfoNoticeClickListener listener;
final String notice;
}
