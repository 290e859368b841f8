/*
 * Draws the phone switch from the stored flag at once, then refreshes it from the server in the
 * background. The busy flag blocks taps while either task runs. It is set before each task starts
 * and cleared only when message 1 reaches the handler, which also redraws from UserPrefs.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Privacy (teachers): hide my phone number from parents. The flag comes from the server
 * (PrivacySettingsResetTask) and is flipped there (PrivacyPhoneShowTask); both keep it in the
 * pref "user_phone_show", which holds true when the number is hidden. Message 1 redraws.
 */
public class PersonalSettingPrivacyActivity extends BaseActivity implements View.OnClickListener {
    ImageView phoneSwitch;
    /**
     * True while a privacy task is running; a tap during that time is dropped.
     */
    boolean busy;

    /**
     * Created while the activity is being built on the main thread, so messages are handled on the
     * thread that may touch the views.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                busy = false;
                updateSwitch();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_setting_privacy);
        ((TextView) findViewById(R.id.title)).setText("隐私设置");
        findViewById(R.id.back_layout).setOnClickListener(this);
        phoneSwitch = (ImageView) findViewById(R.id.phone_switch);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        // Shows the locally stored value before the server answer arrives.
        updateSwitch();
        busy = true;
        new PrivacySettingsResetTask(this).start();
    }

    void updateSwitch() {
        boolean hidden = UserPrefs.getBooleanPref("user_phone_show");
        phoneSwitch.setImageResource(hidden ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.phone_layout:
                // Without a network only the toast shows, whether or not a task is already
                // running, and no task starts.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.showToast("暂无网络，请连接网络后重试");
                } else if (!busy) {
                    busy = true;
                    new PrivacyPhoneShowTask(this).start();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
