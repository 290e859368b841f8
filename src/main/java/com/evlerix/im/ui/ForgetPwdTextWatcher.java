/*
 * Enables the reset page's submit button only while the input field holds text, and checks this on
 * every change; the before and after callbacks do nothing.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ForgetPwdTextWatcher implements TextWatcher {
    final ForgetPwdPageActivity activity;

    ForgetPwdTextWatcher(ForgetPwdPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Deleting the last character leaves the field empty, which disables the button again.
        if (!TextUtils.isEmpty(activity.inputEdit.getText())) {
            activity.submitButton.setEnabled(true);
        } else {
            activity.submitButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
