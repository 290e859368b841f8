package com.evlerix.im.ui;

import com.evlerix.im.task.ChatRoomUsersTask;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;

import java.util.ArrayList;

class GroupInfoMembersListener implements ChatRoomUsersTask.UsersCallback {
    GroupInfoMembersListener(ClassGroupInfoActivity paramBaseActivity) {
    	activity = paramBaseActivity;
    }

    @Override
    public void onUsersLoaded(ChatRoom paramchatRoom, ArrayList<User> list) {
    	// Loaded members are appended, not replaced, so entries already in members stay.
    	activity.room = paramchatRoom;

    	activity.members.addAll(list);
    	activity.updateMemberViews();
    }
final ClassGroupInfoActivity activity;
}
