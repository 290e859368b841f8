/*
 * Handler for the retry button of the login error dialog. It closes the dialog and simulates a
 * click on the activeLogin view, so that view's own click handling runs again.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.R;

/**
 * On click listener to retry to login.
 */
class LoginRetryClickListener implements DialogInterface.OnClickListener {
    final LoginCallback owner;

    LoginRetryClickListener(LoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.findViewById(R.id.activeLogin).performClick();
    }
}
