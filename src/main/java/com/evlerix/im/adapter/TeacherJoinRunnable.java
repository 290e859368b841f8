/*
 * Shows the role label with the fixed text 老师 ("teacher"), reversing the hiding done in
 * RoomContext.refreshRole. Because it touches views, it has to run on the UI thread.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.User;

/**
 * Marks a member row as a teacher of the room's class.
 */
class TeacherJoinRunnable implements Runnable {
    final RoleRefreshTask task;
    final User user;

    TeacherJoinRunnable(RoleRefreshTask task, User user) {
        this.task = task;
        this.user = user;
    }

    @Override
    public void run() {
        task.parent.roleView.setText("老师");
        task.parent.roleView.setVisibility(View.VISIBLE);
    }
}
