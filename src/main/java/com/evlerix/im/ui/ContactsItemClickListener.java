/*
 * Routes a tap in the contact list by the adapter's row type. A user row opens either the current
 * user's own class settings or that contact's info screen, and a group row opens the invite screen
 * for the current user's class. It also sets the activity's teacherFlag, which is true only when a
 * teacher taps a contact who is not a teacher.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evlerix.im.adapter.UserListAdapter;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Item click listener in each contact item.
 */
class ContactsItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsListActivity activity;

    ContactsItemClickListener(ContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int viewType = activity.adapter.getItemViewType(position);
        // Reset on every tap so that a flag from an earlier tap does not carry over.
        activity.teacherFlag = false;
        switch (viewType) {
            case UserListAdapter.TYPE_USER:
                User user = (User) activity.adapter.getItem(position);
                // 点击“我”
                if (UserPrefs.getUserId().equals(user.getUserId())) {
                    ActivityNavigator.openMyselfClassSetting(activity,
                            activity.currentUser.getClassId());
                } else {
                    // 点击“联系人”跳转到“联系人信息”
                    if (!user.isTeacher() && activity.currentUser.isTeacher()) {
                        activity.teacherFlag = true;
                    }
                    // Teachers open any contact's info for a result, and a parent opens a
                    // teacher's info the same way, but another parent's info opens with the
                    // "isParent" tag instead.
                    if (activity.currentUser.isTeacher()) {
                        ActivityNavigator
                                .openUserInfoForResult(activity, user);
                    } else {
                        if (user.isTeacher()) {
                            ActivityNavigator.openUserInfoForResult(activity,
                                    user);
                        } else {
                            ActivityNavigator.openUserInfoWithTag(activity,
                                    user, "isParent");
                        }
                    }
                }
                break;
            case UserListAdapter.TYPE_GROUP:
                ActivityNavigator.openMainInviteContacts(activity,
                        activity.currentUser.getClassId());
                break;
            default:
                break;
        }
    }
}
