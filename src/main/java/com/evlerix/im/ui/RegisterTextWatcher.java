/*
 * Watches the register form's text fields and enables or disables the activity's next button from
 * their contents.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the next button of the register form only while both the nickname and the phone
 * are filled in.
 */
class RegisterTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterTextWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on every change, so the same watcher works on either edit. Only an
        // empty field disables the button, so spaces alone count as filled.
        activity.nextButton.setEnabled(!TextUtils.isEmpty(activity.nameEdit.getText())
                && !TextUtils.isEmpty(activity.phoneEdit.getText()));
    }
}
