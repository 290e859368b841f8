/*
 * Callback for a loaded member list: it stores the returned room and adds the users to the
 * activity's members before redrawing.
 */
package com.evlerix.im.ui;

import com.evlerix.im.task.ChatRoomUsersTask;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;

import java.util.ArrayList;

class GroupInfoMembersListener implements ChatRoomUsersTask.UsersCallback {
    GroupInfoMembersListener(ClassGroupInfoActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onUsersLoaded(ChatRoom room, ArrayList<User> users) {
    	activity.room = room;

    	// addAll appends to whatever members already holds.
    	activity.members.addAll(users);
    	activity.updateMemberViews();
    }
final ClassGroupInfoActivity activity;
}
