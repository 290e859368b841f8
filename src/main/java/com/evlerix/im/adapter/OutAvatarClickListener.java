/*
 * Keeps the bubble's user and the ChatMessageAdapter whose activity opens the class setting
 * screen; with no user or no class id the tap does nothing.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Tap on one's own avatar in an outgoing chat bubble: opens one's own settings in that class.
 */
final class OutAvatarClickListener implements View.OnClickListener {
    final User user;
    final ChatMessageAdapter adapter;

    OutAvatarClickListener(User user, ChatMessageAdapter adapter) {
        this.user = user;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (user == null || user.getClassId() == null) {
            return;
        }
        ActivityNavigator.openMyselfClassSetting(adapter.activity, user.getClassId());
    }
}
