/*
 * Runs the registered-phone check off the main thread and reports back in a fixed order. It makes
 * the blocking AccountApi call, closes the dialog, then sends one MSG_CHECK_REGISTER message whose
 * obj is the ErrorCode.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.os.Message;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.sdk.api.ErrorCode;

/**
 * Asks the server whether the phone is already registered, closes the progress dialog and hands
 * the ErrorCode to the register screen's handler (MSG_CHECK_REGISTER).
 */
class PhoneCheckThread extends Thread {
    final RegisterActivity activity;
    final String phone;
    final Dialog dialog;

    PhoneCheckThread(RegisterActivity activity, String phone, Dialog dialog) {
        this.activity = activity;
        this.phone = phone;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ErrorCode errorCode = AccountApi.checkPhone(phone);
        activity.dismissDialog(dialog);
        Message msg = activity.handler.obtainMessage(RegisterActivity.MSG_CHECK_REGISTER);
        msg.obj = errorCode;
        // Delivered on the thread of the register screen's handler, not on this thread.
        msg.sendToTarget();
    }
}
