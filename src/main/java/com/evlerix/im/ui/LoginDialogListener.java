/*
 * Handles the login button of the register screen's phone-registered dialog: it dismisses the
 * dialog, opens login and finishes the register screen, so going back from login does not return
 * there.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

/**
 * "登录" button of the phone-registered dialog on the register screen: closes the dialog and
 * goes to the login screen with the phone kept in UserPrefs.
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    LoginDialogListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityNavigator.openLogin(activity);
        activity.finish();
    }
}
