/*
 * Callback for a room switch: on success it stores the new room, refreshes its info and sets it as
 * the activity result; on failure it shows a toast.
 */
package com.evlerix.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.evlerix.im.task.RoomSwitchTask;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.util.ActivityNavigator;

class GroupInfoRoomChangeListener implements RoomSwitchTask.Callback {
    GroupInfoRoomChangeListener(ClassGroupInfoActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onSwitched(ChatRoom room) {
    	// A screen that is already finishing is left untouched, so a late reply does not update a
    	// closing screen.
    	if (!activity.isFinishing()) {
    	activity.room = room;
    	activity.updateRoomInfo();
    	Intent intent = new Intent();
		intent.putExtra("room", room);
		activity.setResult(Activity.RESULT_OK, intent);
    	}
    }

    @Override
    public void onFailed() {
    	ActivityNavigator.showToast("切换失败，请重试");
    }
final ClassGroupInfoActivity activity;
}
