package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * Cancels the invite task when the dialog is cancelled.
 */
class InviteUserCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Cancelling the progress dialog also cancels the invite request.
     */
    final InviteUserActivity.InviteUserTask task;

    InviteUserCancelListener(InviteUserActivity.InviteUserTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
