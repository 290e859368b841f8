/*
 * Reverses the hiding of the leave button done in RoomContext.refreshRole. Because it touches a
 * view, it has to run on the UI thread.
 */
package com.evlerix.im.adapter;

import android.view.View;

/**
 * Shows the leave button on the current user's own member row.
 */
class SelfLeaveRunnable implements Runnable {
    final RoleRefreshTask task;

    SelfLeaveRunnable(RoleRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.parent.leaveButton.setVisibility(View.VISIBLE);
    }
}
