/*
 * Opens the right page for a tapped liker. Tapping yourself opens your own class settings. A
 * teacher opens any other liker by user id. A parent opens a teacher's profile for a result, and
 * opens another parent's profile tagged "isParent".
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evlerix.im.model.User;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * 赞详情点赞项点击事件监听器
 */
class DiggItemClickListener implements AdapterView.OnItemClickListener {
    final DiggestDetailActivity activity;

    DiggItemClickListener(DiggestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.diggItems.get(position).userId.equals(UserPrefs.getUserId())) {//点击的是自己
            ActivityNavigator.openMyselfClassSetting(activity, activity.classId);
        } else {
            // The viewer's role comes from their member record for activity.classId, so that
            // record must exist.
            if (ClassMemberRepository.getCurrentMember(activity.classId).isTeacher()) {//自己是老师
                ActivityNavigator
                        .openUserInfoById(activity, activity.classId, activity.diggItems.get(position).userId);
            } else {//自己是家长
                // The parent branch needs a full User object, which is looked up in the class
                // member repository by class and user id.
                User user = ClassMemberRepository.getMember(activity.classId, activity.diggItems.get(position).userId);
                if (user.isTeacher()) {
                    ActivityNavigator.openUserInfoForResult(activity, user);
                } else {
                    ActivityNavigator.openUserInfoWithTag(activity, user, "isParent");
                }
            }
        }
    }
}
