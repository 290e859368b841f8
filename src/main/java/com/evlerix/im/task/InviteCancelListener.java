/*
 * Cancels the invite task, interrupting its thread, when the user cancels its progress dialog.
 */
package com.evlerix.im.task;

import android.content.DialogInterface;

class InviteCancelListener implements DialogInterface.OnCancelListener {
    final InviteContactsTask task;

    InviteCancelListener(InviteContactsTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
