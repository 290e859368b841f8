/*
 * Collects a nickname and phone number for registration and checks whether the phone is already
 * registered. Both fields are prefilled from UserPrefs. Submitting validates the input, saves both
 * values to UserPrefs, shows a progress dialog the user cannot cancel and starts a
 * PhoneCheckThread. RegisterHandler handles MSG_CHECK_REGISTER messages that carry an ErrorCode in
 * obj. An already registered phone opens a dialog offering login or editing; an unregistered one
 * opens the activation code screen and finishes this activity; any other code shows its own
 * message.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.DialogUtil;
import com.evlerix.im.util.UserPrefs;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    static final int MSG_CHECK_REGISTER = 0x01;
    Button nextButton;
    EditText phoneEdit;
    EditText nameEdit;

    /**
     * Messages for this activity are handled here, with the activity passed in to handleMessage.
     */
    BaseHandler<RegisterActivity> handler = new RegisterHandler(this);
    static class RegisterHandler extends BaseHandler<RegisterActivity> {
        public RegisterHandler(RegisterActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(RegisterActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_CHECK_REGISTER:
                    // obj must be an ErrorCode: another type throws ClassCastException, and null
                    // throws NullPointerException in the switch below.
                    ErrorCode errorCode = (ErrorCode) msg.obj;
                    switch (errorCode) {
                        case HAS_REGISTER:
                            activity.showPhoneRegisteredDialog();
                            break;
                        case HAS_NOT_REGISTER:
                            //到达了这里，意味着服务器确实没有注册过
                            ActivityNavigator.openRegisterActiveCode(activity);
                            activity.finish();
                            break;
                        default:
                            errorCode.showMessage();
                            break;
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initViews();
    }

    public void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.register);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.register_error).setOnClickListener(this);
        TextView step = (TextView) findViewById(R.id.subtitle);
        step.setText(R.string.back);
        nameEdit = (EditText) findViewById(R.id.user_name);
        nameEdit.setText(UserPrefs.getNickName());
        phoneEdit = (EditText) findViewById(R.id.phone);
        phoneEdit.setText(ChatIdCodec.normalizePhone(UserPrefs.getUserPhone()));
        nextButton = (Button) findViewById(R.id.next_step);
        // This sets only the initial enabled state; the text watcher added below on both fields
        // handles later edits.
        if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(nameEdit.getText())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        nextButton.setOnClickListener(this);
        RegisterTextWatcher textWatcher = new RegisterTextWatcher(this);
        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                this.onBackPressed();
                break;
            case R.id.register_error:
                // The help link dials a fixed service number.
                ActivityNavigator.dialPhone(this, "400 123 4567");
                break;
            case R.id.next_step:
                submitRegister();
                break;
        }
    }

    private void submitRegister() {
        final String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ActivityNavigator.showToast("请您输入昵称");
        } else {
            final String phone = ChatIdCodec.normalizePhone(phoneEdit.getText().toString());
            // The length is checked on the normalized number, so only input that normalizes to
            // exactly 11 characters passes.
            if (phone.length() != 11) {
                ActivityNavigator.showToast("请输入正确的手机号！");
            } else {
                // Both values are saved before the check starts, so reopening the screen prefills
                // them even if the check fails.
                UserPrefs.setNickName(name);
                UserPrefs.setUserPhone(phone);
                Dialog dialog = showProgressDialog("校验手机中....", null);
                // The user cannot dismiss the dialog; it is handed to the thread together with the
                // phone number.
                dialog.setCancelable(false);
                new PhoneCheckThread(this, phone, dialog).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the ad screen with a slide animation
        // instead of simply closing this screen.
        ActivityNavigator.openAd(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void showPhoneRegisteredDialog() {
        // Confirm dialog whose two buttons use the login and modify listeners, each given this
        // activity.
        DialogUtil.showConfirmDialog(this, getString(R.string.phone_has_registered),
                getString(R.string.phone_has_registered_desp), getString(R.string.login),
                new LoginDialogListener(this), getString(R.string.modify),
                new ModifyDialogListener(this), null, null);
    }

}
