package com.evlerix.im.ui;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoLoadTask extends BaseTask {
    GroupInfoLoadTask(ClassGroupInfoActivity paramBaseActivity, String paramstring1, String paramstring2) {
    	activity = paramBaseActivity;
    	classId = paramstring1;
    	roomId = paramstring2;
    }

    @Override
    public void runTask() {
    	activity.room = ClassDataManager.getChatRoom(classId, roomId);
    	activity.classInfo = ClassDataManager.getClassInfo(classId);
    	activity.handler.sendEmptyMessage(1);
    }
final ClassGroupInfoActivity activity;
final String classId;
final String roomId;
}
