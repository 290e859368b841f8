/*
 * Handles a tap on a chat avatar: it derives a bare id from the user's id and compares it with the
 * logged-in id from UserPrefs. A different id opens that user's info, and a matching id opens the
 * own class setting; both use the user's class id.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

final class AvatarClickListener implements View.OnClickListener {
    final User user;
    final ChatMessageAdapter adapter;

    AvatarClickListener(User user, ChatMessageAdapter adapter) {
        this.user = user;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Without an id, a tap does nothing.
        if (user.getUserId() == null) {
            return;
        }
        // Keeps the part after the first "_" and before the "@": "a_123@host" and "123" give "123".
        String userId = user.getUserId().split("@")[0].replaceFirst("^[^_]*_", "");
        if (user.getUserId() != null && !userId.equals(UserPrefs
                .getUserId())) {
            ActivityNavigator.openUserInfoById(adapter.activity, user.getClassId(), userId);
        } else if (user.getUserId() != null && userId.equals(UserPrefs
                .getUserId())) {  //点击自己的头像
            ActivityNavigator.openMyselfClassSetting(adapter.activity, user.getClassId());
        }
    }
}
