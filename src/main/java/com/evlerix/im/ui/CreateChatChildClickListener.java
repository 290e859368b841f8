/*
 * Handles a tap on a contact in the new-chat list. When the activity holds an item to share, it
 * shows the share dialog for that user, but a teacher who is not online as teacher only gets a
 * toast. With nothing to share, it opens the user's profile and finishes the picker.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;

class CreateChatChildClickListener implements ExpandableListView.OnChildClickListener {
    final CreateNewChatActivity activity;

    CreateChatChildClickListener(CreateNewChatActivity host) {
        activity = host;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        User user = (User) activity.adapter.getChild(groupPosition, childPosition);
        if (user != null) {
            if (activity.shareItem != null) {
                if (user.isTeacher() && !user.isOnTeacherOnline()) {
                    ActivityNavigator.showToast("您当前不能给该老师分享内容");
                } else {
                    CreateNewChatActivity.showShareDialog(activity, user, activity.shareItem);
                }
            } else {
                ActivityNavigator.openUserInfoForResult(activity, user);
                activity.finish();
            }
        }
        // The click counts as handled in every case, even when the child is null.
        return true;
    }
}
