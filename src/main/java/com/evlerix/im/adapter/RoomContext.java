/*
 * Holds one member row's views so that the background role lookup started by refreshRole can
 * update them later, through RoleRefreshTask and the runnables that reach these views via the
 * task's parent.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.widget.TextView;

import com.evlerix.im.model.User;

/**
 * One member row of a chat room: the member, the label that shows the member's role, and the
 * button with which the current user leaves the room (shown on one's own row only).
 */
class RoomContext {
    final ChatAdapter adapter;
    final User item;
    final TextView roleView;
    final View leaveButton;

    RoomContext(ChatAdapter adapter, User item, TextView roleView, View leaveButton) {
        this.adapter = adapter;
        this.item = item;
        this.roleView = roleView;
        this.leaveButton = leaveButton;
    }

    /**
     * Looks the member's role up in the background and updates the row.
     */
    void refreshRole() {
        // Both views start hidden, so a reused row never shows the previous member's role or leave
        // button while the lookup runs. The runnables make them visible again.
        roleView.setVisibility(View.GONE);
        leaveButton.setVisibility(View.GONE);
        new RoleRefreshTask(this).start();
    }
}
