/*
 * Runnable that writes the task's stored leftCount into leftCountText, formatted with the msg_left
 * string resource.
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;

class LeftCountUpdater implements Runnable {
    private final LeftCountLoadTask task;

    LeftCountUpdater(LeftCountLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.leftCountText.setText(task.activity.getString(R.string.msg_left, task.activity.leftCount));
    }
}
