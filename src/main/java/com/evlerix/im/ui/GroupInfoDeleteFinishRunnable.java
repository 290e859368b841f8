/*
 * Runs on the UI thread after the records are deleted: it sets RESULT_OK with the room as an extra
 * so the calling screen receives it, then shows a success toast.
 */
package com.evlerix.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.evlerix.im.util.ActivityNavigator;

class GroupInfoDeleteFinishRunnable implements Runnable {
    GroupInfoDeleteFinishRunnable(GroupInfoDeleteTask task) {
    	this.task = task;
    }

    @Override
    public void run() {
		Intent intent = new Intent();
		intent.putExtra("room", task.listener.activity.room);
		task.listener.activity.setResult(Activity.RESULT_OK, intent);
		ActivityNavigator.showToast("已成功删除记录");
	}
    
    final GroupInfoDeleteTask task;
	    
}
