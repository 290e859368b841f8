/*
 * onCreate reads the phone, builds the views, disables next and sends the first code immediately.
 * Subclasses supply the text watcher, the countdown thread and the next action. The countdown
 * thread reports through handler with what 1, carrying the seconds left in arg1, and what 2 when
 * it is done; handler re-enables resend at the end. onDestroy calls countdown(false) before the
 * rest of the teardown.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Step 2 of registering and of a forgotten password: an SMS code goes to the phone kept in
 * UserPrefs (60 s before it can be sent again); next goes on with the code typed in.
 */
abstract class BaseActiveCodeActivity extends BaseActivity implements View.OnClickListener {
    final int titleId;
    final String codeUrl;
    EditText inputEdit;
    View nextButton;
    TextView resendButton;
    String phone;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * countdown thread are handled on the main thread, where the views can be changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // For example, what 1 with arg1 45 shows the wait text with 45.
                resendButton.setText(getString(R.string.resend_code_wait, msg.arg1));
            } else if (msg.what == 2) {
                resendButton.setEnabled(true);
                resendButton.setText(R.string.resend_code);
            }
        }
    };

    BaseActiveCodeActivity(int titleId, String codeUrl) {
        this.titleId = titleId;
        this.codeUrl = codeUrl;
    }

    /** The watcher that enables next while a code is typed in. */
    abstract TextWatcher codeWatcher();

    /** Sets the stop flag its countdown thread reads; starts that thread when start is true. */
    abstract void countdown(boolean start);

    /** Goes on with the code typed in. */
    abstract void next(String code);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_code);
        ((TextView) findViewById(R.id.title)).setText(titleId);
        phone = UserPrefs.getUserPhone();
        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.code_sent_to, phone));
        inputEdit = (EditText) findViewById(R.id.code);
        nextButton = findViewById(R.id.next_step);
        resendButton = (TextView) findViewById(R.id.resend);
        inputEdit.addTextChangedListener(codeWatcher());
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        nextButton.setEnabled(false);
        sendCode();
    }

    void sendCode() {
        // Resend stays disabled until the countdown sends what 2, so a new code can't be requested
        // during the wait.
        resendButton.setEnabled(false);
        requestCode(codeUrl, phone);
        countdown(true);
    }

    /** Asks the server to send an SMS code to phone (in the background); a failure is toasted. */
    static void requestCode(final String url, final String phone) {
        // Uses a plain thread and a main-looper Handler instead of the activity's members, which
        // is why this method can be static.
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("phone", phone);
                String message;
                try {
                    ErrorCode code = ErrorCode.fromResponse(new JSONObject(ApiRequester.request(url, data)));
                    // Success shows nothing. A server error toasts the server's message, and any
                    // exception, such as a failed request or bad JSON, toasts the network error
                    // message.
                    message = code == ErrorCode.SUCCESS ? null : code.getMessage();
                } catch (Exception e) {
                    message = ErrorCode.NETWORK_ERROR.getMessage();
                }
                if (message != null) {
                    final String text = message;
                    // Toasts are shown from the main thread, so the message is posted to the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_step:
            // Surrounding spaces are dropped, and a code that is blank after trimming is ignored.
            String code = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                next(code);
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
        // Sets the stop flag through countdown(false) before the rest of the teardown runs.
        countdown(false);
        super.onDestroy();
    }
}
