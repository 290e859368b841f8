/*
 * Second forgot-password step: the base code screen gets its title and the send-code URL, then
 * calls back here for the text watcher, the countdown and the next step. Each start request starts
 * a new ActiveCodeCountdownThread, and each call records in countdownStopped whether counting
 * should stop. next logs in with the phone and the code, marking the call as a code login.
 */
package com.evlerix.im.ui;

import android.text.TextWatcher;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.task.ActiveLoginTask;

/**
 * 忘记密码, step 2: the code logs in (ActiveLoginTask) and the password screen follows.
 */
public class GetForgetActiveCodeActivity extends BaseActiveCodeActivity {
    /** Set password screen mode after a code login: set it, then the main screen. */
    static final int FROM_TYPE_CODE_LOGIN = 1;

    /**
     * Written here on every countdown call; volatile so the new value is visible at once to other
     * threads.
     */
    volatile boolean countdownStopped;

    public GetForgetActiveCodeActivity() {
        super(R.string.forget_pwd_title, ApiConstants.SEND_RANDOM_URL);
    }

    @Override
    TextWatcher codeWatcher() {
        return new GetForgetCodeTextWatcher(this);
    }

    @Override
    void countdown(boolean start) {
        countdownStopped = !start;
        if (start) {
            new ActiveCodeCountdownThread(this).start();
        }
    }

    @Override
    void next(String code) {
        // phone is the base screen's field; FROM_TYPE_CODE_LOGIN tells the task which
        // password-screen mode follows.
        new ActiveLoginTask(this, phone, code, FROM_TYPE_CODE_LOGIN).execute();
    }
}
