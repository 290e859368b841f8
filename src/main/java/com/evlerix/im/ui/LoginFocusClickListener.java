/*
 * Closes a dialog and returns the user to the username field. The field takes focus as if touched,
 * and the cursor moves to the end of its current text.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * On click listener to focus username input text.
 */
class LoginFocusClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginFocusClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.usernameInput.requestFocusFromTouch();
        activity.usernameInput.setSelection(activity.usernameInput.getText()
                .length());
    }
}
