/*
 * Compares the chat adapter's current userId with the room item's user. For another user who is a
 * teacher in the item's class, it posts TeacherJoinRunnable to the UI thread, and for the current
 * user it posts SelfLeaveRunnable. A null userId, an unknown user or a non-teacher leads to no
 * action.
 */
package com.evlerix.im.adapter;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.base.BaseTask;

/**
 * 根据用户身份，在 UI 线程上执行对应的处理
 */
class RoleRefreshTask extends BaseTask {
    final RoomContext parent;

    RoleRefreshTask(RoomContext roomContext) {
        parent = roomContext;
    }

    @Override
    public void runTask() {
        if (parent.adapter.userId != null && !parent.adapter.userId.equals(parent.item.getUserId())) {
            User user = ClassDataManager.findUser(parent.item.getClassId(), parent.item.getUserId());
            if (user != null && user.isTeacher()) {
                ChatAdapter.activity.runOnUiThread(new TeacherJoinRunnable(this, user));
            }
        } else if (parent.adapter.userId != null && parent.adapter.userId.equals(parent.item.getUserId())) {
            ChatAdapter.activity.runOnUiThread(new SelfLeaveRunnable(this));
        }
    }
}
