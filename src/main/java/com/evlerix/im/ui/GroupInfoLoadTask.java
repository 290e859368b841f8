/*
 * Background task that loads the chat room and class info into the activity's fields, then sends
 * message 1 to its handler.
 */
package com.evlerix.im.ui;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoLoadTask extends BaseTask {
    GroupInfoLoadTask(ClassGroupInfoActivity activity, String classId, String roomId) {
    	this.activity = activity;
    	this.classId = classId;
    	this.roomId = roomId;
    }

    @Override
    public void runTask() {
    	activity.room = ClassDataManager.getChatRoom(classId, roomId);
    	activity.classInfo = ClassDataManager.getClassInfo(classId);
    	// The message is sent after both fields are set, so the handler can read them.
    	activity.handler.sendEmptyMessage(1);
    }
final ClassGroupInfoActivity activity;
final String classId;
final String roomId;
}
