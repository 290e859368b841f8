package com.evlerix.im.ui;

import android.app.Dialog;

import com.evlerix.im.R;
import com.evlerix.im.logic.login.LoginListener;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.DialogUtil;
import com.evlerix.im.util.UserPrefs;

/**
 * Login callback to maintain the content of login result.
 */
class LoginCallback implements LoginListener {
    Dialog loginDialog;
    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginStart() {
        // The dialog is made non-cancelable so the user cannot dismiss it while login is in
        // progress.
        loginDialog = activity.showLoadingDialog("登录中...", null);
        loginDialog.setCancelable(false);
    }

    @Override
    public void onLoginResult(ErrorCode errorCode, boolean connFailed) {
        // The dialog is dismissed before any navigation or error display.
        activity.dismissDialog(loginDialog);
        if (errorCode == ErrorCode.SUCCESS) {
            // A stored 1 for "is_first_login" (a first login) leads to the password and personal
            // info screen. Any other value leads to the main screen.
            if (UserPrefs.getIntPrefOrOne("is_first_login") == 1) {
                // Clear first login flag.
                UserPrefs.clearLoginFlag();

                // Navigate to Modify Password & Personal Info Activity.
                ActivityNavigator.openUpdatePwdPersonalInfo(activity, 4);
            } else {
                // Navigate to Main Activity.
                ActivityNavigator.openMainAtPosition(activity, 0);
            }
        } else {
            // A connection failure is checked first, so it always shows the server toast whatever
            // the error code.
            if (connFailed) {
                ActivityNavigator.showToast("服务器连接失败，请重新登录");
            } else if (errorCode == ErrorCode.HAS_NOT_REGISTER) {
                activity.showNotRegistered();
            } else {
                // For other errors the user is offered a retry or a return to editing the input.
                DialogUtil.showConfirmDialog(activity,
                        activity.getString(R.string.login_error),
                        activity.getString(R.string.login_error_msg),
                        activity.getString(R.string.login_error_vcode),
                        new LoginRetryClickListener(this),
                        activity.getString(R.string.modify),
                        new LoginModifyClickListener(this), null, null);
            }
        }
    }
}
