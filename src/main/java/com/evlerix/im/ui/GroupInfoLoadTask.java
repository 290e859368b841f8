package com.evlerix.im.ui;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoLoadTask extends BaseTask {
    GroupInfoLoadTask(ClassGroupInfoActivity paramBaseActivity, String paramstring1, String paramstring2) {
    	activity = paramBaseActivity;
    	groupId = paramstring1;
    	classId = paramstring2;
    }

    @Override
    public void runTask() {
    	activity.room = ClassDataManager.getChatRoom(groupId, classId);
    	activity.classInfo = ClassDataManager.getClassInfo(groupId);
    	activity.handler.sendEmptyMessage(1);
    }
final ClassGroupInfoActivity activity;
final String groupId;
final String classId;
}
