/*
 * Tap handler on a state's sender avatar. It compares the sender id, as text, with the adapter's
 * current user id and opens either the user's own class settings or the sender's profile through
 * ActivityNavigator.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Tap on the sender's avatar of a class state: one's own avatar opens one's own settings in that
 * class, anyone else's opens their profile.
 */
class PublishingAvatarClickListener implements View.OnClickListener {
    final ClassStateAdapter adapter;
    final ClassState state;

    PublishingAvatarClickListener(ClassStateAdapter adapter, ClassState state) {
        this.adapter = adapter;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // The sender id is turned into text so it can be compared with adapter.userId using
        // equals.
        String senderId = String.valueOf(state.getSend_user_id());
        // Without both a sender and a class there is nothing to open, so the tap does nothing.
        if (state.getSend_user_id() == null || state.getClassId() == null) {
            return;
        }
        // Equal ids mean the current user tapped their own avatar, which opens their own settings
        // in that class instead of a profile.
        if (senderId.equals(adapter.userId)) {
            ActivityNavigator.openMyselfClassSetting(ClassStateAdapter.activity, state.getClassId());
        } else {
            ActivityNavigator.openUserInfoById(ClassStateAdapter.activity, state.getClassId(), senderId);
        }
    }
}
