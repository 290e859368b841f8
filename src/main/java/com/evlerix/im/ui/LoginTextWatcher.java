/*
 * Keeps the login button enabled only while both the username and the password fields hold text.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * TextWatcher for login inputs, to enable/disable login button.
 */
class LoginTextWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read here rather than s, so the result depends on the two inputs
        // together, whichever field changed.
        if (!TextUtils.isEmpty(activity.usernameInput.getText())
                && !TextUtils.isEmpty(activity.passwordInput.getText())) {
            activity.loginButton.setEnabled(true);
        } else {
            activity.loginButton.setEnabled(false);
        }
    }

}
