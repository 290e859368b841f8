/*
 * Opens the matching screen when the sender's avatar on a class state is tapped. The class id and
 * user id are read from the activity's current classState at click time, not when the listener is
 * built.
 */
package com.evlerix.im.ui;

import android.text.TextUtils;
import android.view.View;

import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Avatar of the sender on the class state detail: my own avatar opens my settings in that class,
 * anyone else's opens their profile.
 */
class UserAvatarClickListener implements View.OnClickListener {
    final ClassStateDetailActivity activity;

    UserAvatarClickListener(ClassStateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String classId = activity.classState.getClassId();
        String userId = activity.classState.getUserId();
        // A state with no sender id does nothing on tap.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Compared with the logged-in user's id to choose between the two screens.
        if (userId.equals(UserPrefs.getUserId())) {
            ActivityNavigator.openMyselfClassSetting(activity, classId);
        } else {
            ActivityNavigator.openUserInfoById(activity, classId, userId);
        }
    }
}
