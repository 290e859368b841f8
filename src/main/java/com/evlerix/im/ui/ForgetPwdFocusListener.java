/*
 * On the dialog button, dismisses the dialog and returns focus to the reset input, with the cursor
 * after the last character; e.g. at index 11 for 11 characters.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * 密码重置输入框弹出键盘的点击确定监听器
 */
class ForgetPwdFocusListener implements DialogInterface.OnClickListener {
    final ForgetPwdPageActivity activity;

    ForgetPwdFocusListener(ForgetPwdPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.inputEdit.requestFocusFromTouch();
        activity.inputEdit.setSelection(activity.inputEdit.getText().length());
    }
}
