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
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.task.ActiveCodeTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 注册, step 2: an SMS code goes to the phone that RegisterActivity kept in UserPrefs (60 s
 * before it can be sent again); ActiveCodeTask registers with it and the password screen follows.
 */
public class GetRegisterActiveCodeActivity extends BaseActivity implements View.OnClickListener {
    volatile boolean stopped;
    EditText inputEdit;
    View nextButton;
    TextView resendButton;
    String phone;
    String nickname;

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

    /** Asks the server to send an SMS code to phone (in the background); a failure is toasted. */
    static void requestCode(final String url, final String phone) {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("phone", phone);
                String message;
                try {
                    ErrorCode code = ErrorCode.fromResponse(new JSONObject(ApiRequester.request(url, data)));
                    message = code == ErrorCode.SUCCESS ? null : code.getMessage();
                } catch (Exception e) {
                    message = ErrorCode.NETWORK_ERROR.getMessage();
                }
                if (message != null) {
                    final String text = message;
                    new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.showToast(text);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_code);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_code_title);
        phone = UserPrefs.getUserPhone();
        nickname = UserPrefs.getNickName();
        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.code_sent_to, phone));
        inputEdit = (EditText) findViewById(R.id.code);
        nextButton = findViewById(R.id.next_step);
        resendButton = (TextView) findViewById(R.id.resend);
        inputEdit.addTextChangedListener(new GetRegisterCodeTextWatcher(this));
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        nextButton.setEnabled(false);
        sendCode();
    }

    void sendCode() {
        resendButton.setEnabled(false);
        requestCode(ApiConstants.REG_CODE_URL, phone);
        stopped = false;
        new CountdownThread(this).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_step:
            String code = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                new ActiveCodeTask(nickname, phone, code, new GetRegisterCodeResultListener(this)).execute();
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
        stopped = true;
        super.onDestroy();
    }
}
