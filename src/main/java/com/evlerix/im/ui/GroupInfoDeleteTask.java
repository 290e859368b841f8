/*
 * Background task that deletes the group's stored messages and notices, then hands back to the UI
 * thread.
 */
package com.evlerix.im.ui;

import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoDeleteTask extends BaseTask {
    GroupInfoDeleteTask(GroupInfoDeleteClickListener listener) {
    	this.listener = listener;
    }

    @Override
    public void runTask() {
    	MessageStore.deleteMessages(listener.groupId, listener.classId);
		NoticeStore.deleteNotices(listener.groupId);
    	// The finish step shows a toast and sets the activity result, so it is posted with
    	// runOnUiThread.
    	listener.activity.runOnUiThread(new GroupInfoDeleteFinishRunnable(this));
    }
final GroupInfoDeleteClickListener listener;
}
