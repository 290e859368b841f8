/*
 * Binds only two buttons: register goes to AdClickListener and login goes to AdCloseClickListener,
 * and both listeners are given this activity.
 */
package com.evlerix.im.ui;

import android.os.Bundle;

import com.evlerix.im.R;

/**
 * 欢迎页: offers registering or logging in; each way finishes this page.
 */
public class AdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        findViewById(R.id.register).setOnClickListener(new AdClickListener(this));
        findViewById(R.id.login_button).setOnClickListener(new AdCloseClickListener(this));
    }
}
