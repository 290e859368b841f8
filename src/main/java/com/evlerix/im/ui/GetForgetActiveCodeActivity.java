package com.evlerix.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.task.ActiveLoginTask;
import com.evlerix.im.util.UserPrefs;

/**
 * 忘记密码, step 2: an SMS code goes to the phone kept in UserPrefs (60 s before it can be sent
 * again); the code logs in (ActiveLoginTask) and the password screen follows.
 */
public class GetForgetActiveCodeActivity extends BaseActivity implements View.OnClickListener {
    /** Set password screen mode after a code login: set it, then the main screen. */
    static final int FROM_TYPE_CODE_LOGIN = 1;

    volatile boolean countdownStopped;
    EditText inputEdit;
    View nextButton;
    TextView resendButton;
    String phone;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                resendButton.setText(getString(R.string.resend_code_wait, msg.arg1));
            } else if (msg.what == 2) {
                resendButton.setEnabled(true);
                resendButton.setText(R.string.resend_code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_code);
        ((TextView) findViewById(R.id.title)).setText(R.string.forget_pwd_title);
        phone = UserPrefs.getUserPhone();
        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.code_sent_to, phone));
        inputEdit = (EditText) findViewById(R.id.code);
        nextButton = findViewById(R.id.next_step);
        resendButton = (TextView) findViewById(R.id.resend);
        inputEdit.addTextChangedListener(new GetForgetCodeTextWatcher(this));
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        nextButton.setEnabled(false);
        sendCode();
    }

    void sendCode() {
        resendButton.setEnabled(false);
        GetRegisterActiveCodeActivity.requestCode(ApiConstants.SEND_RANDOM_URL, phone);
        countdownStopped = false;
        new ActiveCodeCountdownThread(this).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_step:
            String code = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                new ActiveLoginTask(this, phone, code, FROM_TYPE_CODE_LOGIN).execute();
            }
            break;
        case R.id.resend:
            sendCode();
            break;
        case R.id.back_layout:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        countdownStopped = true;
        super.onDestroy();
    }
}
