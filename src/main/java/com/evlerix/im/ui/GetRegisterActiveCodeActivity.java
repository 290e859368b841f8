/*
 * Second register step, built on the base code screen with the register title and the
 * register-code URL. The nickname saved in UserPrefs is read before super.onCreate, so it is
 * already set while the base class sets itself up. Each countdown start launches a
 * CountdownThread, and next passes the nickname, phone and code to ActiveCodeTask with a result
 * listener that holds this screen.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.text.TextWatcher;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.task.ActiveCodeTask;
import com.evlerix.im.util.UserPrefs;

/**
 * 注册, step 2: the phone is the one RegisterActivity kept in UserPrefs; ActiveCodeTask registers
 * with the code and the password screen follows.
 */
public class GetRegisterActiveCodeActivity extends BaseActiveCodeActivity {
    /**
     * countdown(false) sets this true; volatile so other threads see the change at once.
     */
    volatile boolean stopped;
    String nickname;

    public GetRegisterActiveCodeActivity() {
        super(R.string.register_code_title, ApiConstants.REG_CODE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is filled before the base class's setup runs.
        nickname = UserPrefs.getNickName();
        super.onCreate(savedInstanceState);
    }

    @Override
    TextWatcher codeWatcher() {
        return new GetRegisterCodeTextWatcher(this);
    }

    @Override
    void countdown(boolean start) {
        stopped = !start;
        if (start) {
            new CountdownThread(this).start();
        }
    }

    @Override
    void next(String code) {
        // The nickname is the value read in onCreate, not re-read at submit time.
        new ActiveCodeTask(nickname, phone, code, new GetRegisterCodeResultListener(this)).execute();
    }
}
