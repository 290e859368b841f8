/*
 * Edits a teacher's consultation hours. onCreate fetches the schedule on a BaseTask thread and
 * then posts message 1. The handler, running on the main thread, fills the switch, the day boxes
 * and the times from it, or reports a load failure when it is null. Saving reads the views on the
 * UI thread, posts them on another task, and the handler reacts to 2 or 3.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * 聊天设置: a teacher's consultation hours (the switch, the week days 1-7 for 周一-周日, start and end
 * time), read with getChatSchedule and saved with updateChatSchedule. Message 1 shows the loaded
 * schedule (or that it failed), 2 follows a save, 3 a failed save.
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
    ImageView chatSwitch;
    ViewGroup weekLayout;
    EditText startTime;
    EditText endTime;
    boolean chatOn;
    /**
     * By index: the switch ("1" means on), colon-separated day numbers, the start time and the end
     * time. The loader thread writes it before sending message 1.
     */
    String[] schedule;

    /**
     * Created while the activity is constructed on the main thread, so the callback runs there
     * whichever task sends.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && schedule != null) {
                chatOn = "1".equals(schedule[0]);
                chatSwitch.setImageResource(chatOn ? R.drawable.switch_on : R.drawable.switch_off);
                for (int i = 0; i < weekLayout.getChildCount(); i++) {
                    ((CheckBox) weekLayout.getChildAt(i)).setChecked((":" + schedule[1] + ":").contains(":" + (i + 1) + ":"));
                }
                startTime.setText(schedule[2]);
                endTime.setText(schedule[3]);
            } else if (msg.what == 1) {
                ActivityNavigator.showToast("加载数据失败,请检查网络");
            } else if (msg.what == 2) {
                // An empty start time makes the recent list fetch the new schedule.
                UserPrefs.setTeacherStartTime("");
                ActivityNavigator.broadcastTeacherTimeFinish();
                // After a successful save the screen closes.
                onBackPressed();
            } else if (msg.what == 3) {
                ActivityNavigator.showToast("保存失败，请重试");
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.chat_setting_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.chat_switch_layout).setOnClickListener(this);
        chatSwitch = (ImageView) findViewById(R.id.chat_switch);
        weekLayout = (ViewGroup) findViewById(R.id.week_layout);
        startTime = (EditText) findViewById(R.id.start_time);
        endTime = (EditText) findViewById(R.id.end_time);
        new BaseTask() {
            @Override
            public void runTask() {
                schedule = ClassApi.getChatSchedule();
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        } else if (v.getId() == R.id.chat_switch_layout) {
            // Toggling only changes the screen; nothing is saved until the right-hand button is
            // pressed.
            chatOn = !chatOn;
            chatSwitch.setImageResource(chatOn ? R.drawable.switch_on : R.drawable.switch_off);
        } else if (v.getId() == R.id.btn_right) {
            StringBuilder week = new StringBuilder();
            for (int i = 0; i < weekLayout.getChildCount(); i++) {
                if (((CheckBox) weekLayout.getChildAt(i)).isChecked()) {
                    // Each checked box adds its position plus one, joined by colons: the first and
                    // third boxes give "1:3", and none gives an empty string.
                    week.append(week.length() > 0 ? ":" : "").append(i + 1);
                }
            }
            // Values are captured on the UI thread so the background task never reads the views.
            final boolean on = chatOn;
            final String days = week.toString();
            final String start = startTime.getText().toString().trim();
            final String end = endTime.getText().toString().trim();
            new BaseTask() {
                @Override
                public void runTask() {
                    // A true result from updateChatSchedule becomes message 2 and any other result
                    // message 3.
                    handler.sendEmptyMessage(ClassApi.updateChatSchedule(on, days, start, end) ? 2 : 3);
                }
            }.start();
        }
    }
}
