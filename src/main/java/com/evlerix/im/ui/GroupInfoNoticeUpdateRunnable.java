/*
 * UI-thread step after a notice update: on success the room, the notice text view and the activity
 * result all take the new notice; on failure a retry toast shows.
 */
package com.evlerix.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.evlerix.im.util.ActivityNavigator;

class GroupInfoNoticeUpdateRunnable implements Runnable {
    GroupInfoNoticeUpdateRunnable(GroupInfoNoticeUpdateTask task, boolean success) {
    	this.task = task;
    	this.success = success;
    }

    @Override
    public void run() {
		if (success) {
			// The room is updated before it goes into the result intent, so the caller receives
			// the new notice.
			task.listener.activity.room.setNotice(task.notice);
			task.listener.activity.noticeText.setText(task.notice);
			Intent intent = new Intent();
	    	intent.putExtra("room", task.listener.activity.room);
			task.listener.activity.setResult(Activity.RESULT_OK, intent);
		} else {
			ActivityNavigator.showToast("修改失败，请重试");
		}
    }
final GroupInfoNoticeUpdateTask task;
final boolean success;
}
