/*
 * Shows three notification switches whose on/off values are read from UserPrefs once at start.
 * onCreate loads each flag, draws the matching switch image and builds one Toggle per row. onClick
 * then routes a row tap to that row's Toggle. The flags and switch views are package-visible, and
 * each Toggle is built with this activity.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.util.UserPrefs;

/**
 * Notification switches: grades (is_mark_on), homework (is_job_on) and exam reminders
 * (is_remind_on). Each row flips its switch through its Toggle; the values live in UserPrefs.
 */
public class PersonalSettingNoticeActivity extends BaseActivity implements View.OnClickListener {

    /** One switch of this screen. */
    interface Toggle {
        void toggle();
    }

    /**
     * Initial values come from UserPrefs; true draws switch_on, false draws switch_off.
     */
    boolean markOn;
    boolean jobOn;
    boolean remindOn;
    ImageView markSwitch;
    ImageView jobSwitch;
    ImageView remindSwitch;
    /**
     * Built once in onCreate and reused for every tap on the same row.
     */
    private Toggle markToggle;
    private Toggle jobToggle;
    private Toggle remindToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_setting_notice);
        ((TextView) findViewById(R.id.title)).setText("消息通知");
        findViewById(R.id.back_layout).setOnClickListener(this);
        markSwitch = (ImageView) findViewById(R.id.mark_switch);
        jobSwitch = (ImageView) findViewById(R.id.job_switch);
        remindSwitch = (ImageView) findViewById(R.id.remind_switch);
        // Read before the images are set, so each image reflects the stored value when the screen
        // opens.
        markOn = UserPrefs.getBooleanPref("is_mark_on");
        jobOn = UserPrefs.getBooleanPref("is_job_on");
        remindOn = UserPrefs.getBooleanPref("is_remind_on");
        markSwitch.setImageResource(markOn ? R.drawable.switch_on : R.drawable.switch_off);
        jobSwitch.setImageResource(jobOn ? R.drawable.switch_on : R.drawable.switch_off);
        remindSwitch.setImageResource(remindOn ? R.drawable.switch_on : R.drawable.switch_off);
        // Created before the row listeners are attached, so onClick never meets a null Toggle.
        markToggle = new NoticeMarkToggleListener(this);
        jobToggle = new NoticeJobToggleListener(this);
        remindToggle = new NoticeRemindToggleListener(this);
        findViewById(R.id.mark_layout).setOnClickListener(this);
        findViewById(R.id.job_layout).setOnClickListener(this);
        findViewById(R.id.remind_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.mark_layout:
                // Each tap hands the whole flip to the row's Toggle; nothing in this class changes
                // the flag or the image afterwards.
                markToggle.toggle();
                break;
            case R.id.job_layout:
                jobToggle.toggle();
                break;
            case R.id.remind_layout:
                remindToggle.toggle();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
