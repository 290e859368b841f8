/*
 * Handles the confirm button of the invite-success dialog: it closes the dialog and sends the
 * activity back as if the Back key had been pressed.
 */
package com.evlerix.im.task;

import android.content.DialogInterface;

import com.evlerix.im.ui.BaseActivity;

class InviteConfirmListener implements DialogInterface.OnClickListener {
    final InviteContactsTask task;
    final BaseActivity activity;

    InviteConfirmListener(InviteContactsTask task, BaseActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onBackPressed();
    }
}
