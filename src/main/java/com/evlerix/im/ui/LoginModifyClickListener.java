/*
 * Handler for the modify button of the login error dialog. It closes the dialog and puts the focus
 * back on the login activity's username field.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * On click listener to modify the login content.
 */
class LoginModifyClickListener implements DialogInterface.OnClickListener {
    final LoginCallback owner;

    LoginModifyClickListener(LoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.usernameInput.requestFocusFromTouch();
    }
}
