/*
 * Logs a user in by phone and password in two steps on a worker thread: first the account service,
 * then the message server connection. One result is posted back to the UI thread through the
 * Handler. LoginCallback gets onLoginStart before the thread starts and onLoginResult afterwards,
 * and success closes the screen. The other buttons lead to code login and to registration.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.logic.login.LoginListener;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.DialogUtil;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;

/**
 * 登录: phone and password. The password goes out encoded as the password screen stores it;
 * after the account service accepts it the XMPP connection is opened with the server that the
 * answer named. LoginCallback (a LoginListener) shows the outcome.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText usernameInput;
    TextView passwordInput;
    View loginButton;
    /**
     * Created with the activity on the main thread, so the runnables posted to it run there.
     */
    final Handler handler = new Handler();
    /**
     * Set at the end of onCreate; login() relies on it.
     */
    LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = (EditText) findViewById(R.id.phone);
        passwordInput = (TextView) findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);

        LoginTextWatcher watcher = new LoginTextWatcher(this);
        usernameInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        loginButton.setOnClickListener(this);
        findViewById(R.id.activeLogin).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        // A phone stored earlier is filled in, with the caret placed at its end.
        String phone = UserPrefs.getUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            usernameInput.setText(phone);
            usernameInput.setSelection(phone.length());
        }
        // Enabled only when both fields hold text; LoginTextWatcher updates it as the user types.
        loginButton.setEnabled(!TextUtils.isEmpty(usernameInput.getText())
                && !TextUtils.isEmpty(passwordInput.getText()));
        loginListener = new LoginCallback(this);
    }

    Dialog showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        return showProgressDialog(message, cancelListener);
    }

    /**
     * Dialog for a phone with no account: the first button opens registration, and the second,
     * through LoginFocusClickListener, lets the number be changed.
     */
    void showNotRegistered() {
        DialogUtil.showConfirmDialog(this, getString(R.string.login_not_registered),
                getString(R.string.login_not_registered_msg), getString(R.string.login_to_register),
                new RegisterClickListener(), getString(R.string.modify),
                new LoginFocusClickListener(this), null, null);
    }

    class RegisterClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityNavigator.openRegister(LoginActivity.this);
        }
    }

    void login() {
        // The phone is trimmed; the password is sent exactly as typed.
        final String phone = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        loginListener.onLoginStart();
        // The network calls run on a new thread, started once per tap.
        new Thread() {
            @Override
            public void run() {
                ErrorCode code;
                boolean connFailed = false;
                // Any exception from the account call counts as a network error, so code is always
                // set.
                try {
                    code = AccountApi.login(phone, ImageSizeUtils.encode(password));
                } catch (Exception e) {
                    code = ErrorCode.NETWORK_ERROR;
                }
                if (code == ErrorCode.SUCCESS) {
                    // The message server takes the account as <user_id>@<domain>, with the
                    // session token for a password.
                    try {
                        ConnectionManager.getInstance().login(UserPrefs.getUserId(),
                                UserPrefs.getAccessToken());
                    } catch (Exception e) {
                        connFailed = true;
                    }
                    // connFailed ends up true only here, when the account step passed but the
                    // message server did not; onLoginResult receives it together with
                    // NETWORK_ERROR.
                    if (connFailed || !ConnectionManager.getInstance().isConnected()) {
                        // Without the message server the session is of no use: drop it.
                        AccountApi.clearSession();
                        code = ErrorCode.NETWORK_ERROR;
                        connFailed = true;
                    } else {
                        // The classes are there when the main screen opens; the sync adds contacts and rooms.
                        ClassDataManager.loadClasses();
                        ActivityNavigator.startSchoolMessageSync();
                    }
                }
                // Copied into final locals for the posted runnable.
                final ErrorCode result = code;
                final boolean failed = connFailed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen that is already closing gets no result.
                        if (!isFinishing()) {
                            loginListener.onLoginResult(result, failed);
                            if (result == ErrorCode.SUCCESS) {
                                // Only success closes the screen; on failure the fields stay
                                // filled for another try.
                                finish();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_button:
            login();
            break;
        case R.id.activeLogin:
            // 验证码登录: check the phone, get an SMS code, log in by code, then set a password.
            UserPrefs.setUserPhone(usernameInput.getText().toString().trim());
            ActivityNavigator.openForgetPwd(this);
            break;
        case R.id.register:
            ActivityNavigator.openRegister(this);
            break;
        default:
            break;
        }
    }
}
