/*
 * Shows one chat room's name and notification switch, and flips the switch through an asynchronous
 * RoomSwitchTask that calls back here. The shown state, notifyOn, changes only in onSwitched, from
 * the room the task returns. A failed request therefore leaves the switch as it was and only shows
 * a toast. Each success sets RESULT_OK with the latest room, which the caller receives when the
 * screen finishes; without a success no result is set.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.task.RoomSwitchTask;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Settings of a one-to-one chat ("room"; result 103): who the chat is with, and a switch that
 * mutes its notifications (RoomSwitchTask). A change comes back as RESULT_OK with the room.
 */
public class UserChatSettingActivity extends BaseActivity implements View.OnClickListener,
        RoomSwitchTask.Callback {
    ChatRoom room;
    ImageView notifySwitch;
    /**
     * Mirrors the switch image; the next tap asks for its opposite.
     */
    boolean notifyOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_chat_setting);
        ((TextView) findViewById(R.id.title)).setText("聊天设置");
        findViewById(R.id.back_layout).setOnClickListener(this);
        room = (ChatRoom) getIntent().getSerializableExtra("room");
        ((TextView) findViewById(R.id.name)).setText(room == null ? "" : room.getRoomName());
        notifySwitch = (ImageView) findViewById(R.id.notify_switch);
        // With no room the switch shows as on, and taps on it do nothing.
        notifyOn = room == null || room.isNotify();
        notifySwitch.setImageResource(notifyOn ? R.drawable.switch_on : R.drawable.switch_off);
        findViewById(R.id.notify_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.notify_layout:
                // Told to the server (quiet) and kept with the rooms, as group info does.
                if (room != null) {
                    // Requests the opposite of the current state; e.g. with notifyOn true it asks
                    // for false.
                    new RoomSwitchTask(room, !notifyOn, this).execute();
                }
                break;
        }
    }

    @Override
    public void onSwitched(ChatRoom switched) {
        notifyOn = switched.isNotify();
        notifySwitch.setImageResource(notifyOn ? R.drawable.switch_on : R.drawable.switch_off);
        Intent data = new Intent();
        data.putExtra("room", switched);
        // The result is replaced on each success, so after several taps the caller receives the
        // room as last returned.
        setResult(RESULT_OK, data);
    }

    @Override
    public void onFailed() {
        ActivityNavigator.showToast("切换失败，请重试");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
