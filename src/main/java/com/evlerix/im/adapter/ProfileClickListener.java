/*
 * Opens the user-info screen for a result, for the user captured at construction, casting the
 * adapter's activity to Activity; the chat adapter attaches it to incoming avatars when its
 * canOpenProfile flag is false.
 */
package com.evlerix.im.adapter;

import android.app.Activity;
import android.view.View;

import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;

final class ProfileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final User user;

    ProfileClickListener(ChatMessageAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openUserInfoForResult((Activity) adapter.activity, user);
    }
}
