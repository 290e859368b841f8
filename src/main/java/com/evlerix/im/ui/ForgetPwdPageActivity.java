/*
 * First forgot-password screen: it prefills the saved phone, enables the button only when there is
 * text, normalises the typed phone on click, and starts ForgetPwdLoadTask. The result comes back
 * to the handler as message 1 carrying an ErrorCode. A registered phone is saved to UserPrefs
 * before the code screen opens, an unregistered phone gets a dialog, and any other code shows its
 * own message. The phone field is written on the click and read in the handler.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * 忘记密码, step 1: the phone must be registered (checkPhone); then the SMS-code screen
 * follows, which reads the phone from UserPrefs.
 */
public class ForgetPwdPageActivity extends BaseActivity implements View.OnClickListener {
    EditText inputEdit;
    View submitButton;
    /**
     * Normalised phone from the last click; the handler saves this value, not the raw text of the
     * field.
     */
    String phone;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, and results that arrive after the screen has begun
            // finishing are dropped.
            if (msg.what != 1 || isFinishing()) {
                return;
            }
            ErrorCode code = (ErrorCode) msg.obj;
            if (code == ErrorCode.HAS_REGISTER) {
                // Saved before the next screen opens, because that screen reads the phone from
                // UserPrefs.
                UserPrefs.setUserPhone(phone);
                ActivityNavigator.openForgetActiveCode(ForgetPwdPageActivity.this);
            } else if (code == ErrorCode.HAS_NOT_REGISTER) {
                new AlertDialog.Builder(ForgetPwdPageActivity.this).setMessage("该手机号未注册，请重新输入")
                        .setPositiveButton(R.string.confirm, new ForgetPwdFocusListener(ForgetPwdPageActivity.this))
                        .create().show();
            } else {
                // Every other code, including success, only shows its message.
                code.showMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ((TextView) findViewById(R.id.title)).setText(R.string.forget_pwd_title);
        inputEdit = (EditText) findViewById(R.id.phone);
        submitButton = findViewById(R.id.next_step);
        inputEdit.addTextChangedListener(new ForgetPwdTextWatcher(this));
        submitButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        String saved = UserPrefs.getUserPhone();
        if (!TextUtils.isEmpty(saved)) {
            inputEdit.setText(saved);
            // Puts the cursor after the prefilled number.
            inputEdit.setSelection(saved.length());
        }
        // The text watcher only reacts to later edits, so the starting button state is set here
        // from the prefill.
        submitButton.setEnabled(!TextUtils.isEmpty(inputEdit.getText()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step) {
            phone = ChatIdCodec.normalizePhone(inputEdit.getText().toString());
            // Null means the input could not be normalised; a number that normalises to 10 digits
            // is also rejected here, and no request is sent.
            if (phone == null || phone.length() != 11) {
                ActivityNavigator.showToast("请输入正确的手机号");
                return;
            }
            new ForgetPwdLoadTask(this, phone).start();
        } else if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
