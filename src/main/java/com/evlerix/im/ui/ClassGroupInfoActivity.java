/*
 * Shows and edits a chat room's settings for one class. onCreate reads class_id and room_id, wires
 * the buttons and starts GroupInfoLoadTask. Message 1 on the handler runs onInfoLoaded, which
 * falls back to a bare room if none was loaded, reveals the edit button for a teacher, shows the
 * room's name, notice and notification state, and starts ChatRoomUsersTask with
 * GroupInfoMembersListener. updateMemberViews draws the member rows from members and editMode.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;
import com.evlerix.im.task.ChatRoomUsersTask;
import com.evlerix.im.task.RoomSwitchTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * 群聊信息: members (a teacher mutes them in edit mode; anyone invites more into a room of its
 * own), the group notice and clearing the history. Opened with "class_id" and "room_id" for result 103; answers RESULT_OK with "room".
 */
public class ClassGroupInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until loading sets it; onInfoLoaded replaces a null room with one holding only the
     * class and room ids.
     */
    ChatRoom room;
    /**
     * My user record in this class; its isTeacher decides the edit button and notice editing, and
     * while it is null both stay denied.
     */
    User classInfo;
    /**
     * When true, gag icons show for the members who may be muted.
     */
    boolean editMode = false;
    ArrayList<User> members = new ArrayList<User>();
    TextView noticeText;
    TextView titleText;
    TextView notifyText;
    LinearLayout memberLayout;
    View editButton;
    String classId;
    String roomId;

    /**
     * BaseHandler hands the activity to handleMessage; any message other than 1 is ignored.
     */
    final Handler handler = new Handler(this);

    static class Handler extends BaseHandler<ClassGroupInfoActivity> {
        Handler(ClassGroupInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(ClassGroupInfoActivity activity, Message msg) {
            if (msg.what == 1) {
                activity.onInfoLoaded();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_info);
        classId = getIntent().getStringExtra("class_id");
        roomId = getIntent().getStringExtra("room_id");

        titleText = (TextView) findViewById(R.id.title);
        noticeText = (TextView) findViewById(R.id.notice);
        memberLayout = (LinearLayout) findViewById(R.id.member_layout);
        editButton = findViewById(R.id.btn_right);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.notice_layout).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        // Members are invited into a room of its own; the class room ("0") holds the whole class.
        findViewById(R.id.invite).setOnClickListener(this);
        findViewById(R.id.invite).setVisibility("0".equals(roomId) ? View.GONE : View.VISIBLE);
        notifyText = (TextView) findViewById(R.id.notify_state);
        findViewById(R.id.notify_layout).setOnClickListener(this);
        editButton.setOnClickListener(new GroupInfoEditToggleClickListener(this));
        findViewById(R.id.content_layout).setOnClickListener(new GroupInfoEditOffClickListener(this));
        // Only a teacher may mute members.
        editButton.setVisibility(View.GONE);

        // GroupInfoLoadTask takes the class id first and the room id second.
        new GroupInfoLoadTask(this, classId, roomId).start();
    }

    void onInfoLoaded() {
        // Even an empty load yields a room, so the title, the member task, invite and notify still
        // have the class and room ids.
        if (room == null) {
            room = new ChatRoom();
            room.setClassId(classId);
            room.setRoomId(roomId);
        }
        if (classInfo != null && classInfo.isTeacher()) {
            editButton.setVisibility(View.VISIBLE);
        }
        updateRoomInfo();
        // Built only after room is guaranteed non-null, since the task is constructed around it.
        ChatRoomUsersTask task = new ChatRoomUsersTask(room);
        task.setCallback(new GroupInfoMembersListener(this));
        task.execute();
    }

    void updateRoomInfo() {
        if (room == null) {
            return;
        }
        CharSequence name = room.getRoomName();
        // An empty room name falls back to the generic group info title.
        titleText.setText(TextUtils.isEmpty(name) ? getString(R.string.group_info_title) : name);
        noticeText.setText(room.getNotice());
        notifyText.setText(getString(room.isNotify() ? R.string.group_notify_on : R.string.group_notify_off));
    }

    void updateMemberViews() {
        // Rows are rebuilt from scratch on each call, so a change to editMode or members only
        // needs another call.
        memberLayout.removeAllViews();
        // Used to hide the gag icon on my own row.
        String myId = UserPrefs.getUserId();
        for (User user : members) {
            View item = getLayoutInflater().inflate(R.layout.group_info_member_item, memberLayout, false);
            ((TextView) item.findViewById(R.id.name)).setText(user.getShowName());
            ImageView gagIcon = (ImageView) item.findViewById(R.id.icon);
            // Gagged users show icon_info_mute_off, the mapping that GroupInfoGagRunnable uses.
            gagIcon.setImageResource(user.isGag() ? R.drawable.icon_info_mute_off
                    : R.drawable.icon_info_mute_on);
            // The gag icon shows only in edit mode, never for teachers and never for myself: a
            // parent row in edit mode shows it, while the same row outside edit mode does not.
            boolean canGag = editMode && !user.isTeacher() && !user.getUserId().equals(myId);
            gagIcon.setVisibility(canGag ? View.VISIBLE : View.GONE);
            // The listener is set on every row, visible or not, and is handed the icon view along
            // with the user.
            gagIcon.setOnClickListener(new GroupInfoGagClickListener(this, user, gagIcon));
            memberLayout.addView(item);
        }
    }

    void showNoticeDialog() {
        final EditText input = new EditText(this);
        // Prefilled with the current notice and the cursor at its end; empty when no room has
        // loaded.
        input.setText(room == null ? "" : room.getNotice());
        input.setSelection(input.getText().length());
        View content = getLayoutInflater().inflate(R.layout.dialog_group_notice, null);
        LinearLayout box = (LinearLayout) content.findViewById(R.id.input_layout);
        // The EditText is built in code and placed into the input_layout box of the dialog layout.
        box.addView(input);
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.group_notice)
                .setView(content).create();
        dialog.setOnShowListener(new GroupInfoShowListener(this));
        Button ok = (Button) content.findViewById(R.id.ok);
        // A click on a button inside the view does not close the dialog by itself, so the dialog
        // is passed to the listener together with the input.
        ok.setOnClickListener(new GroupInfoNoticeClickListener(this, input, dialog));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.notice_layout:
            // Only a teacher edits the notice; others just read it.
            if (classInfo != null && classInfo.isTeacher()) {
                showNoticeDialog();
            }
            break;
        case R.id.notify_layout:
            // Switches the room's message notification on the server (quiet).
            if (room != null) {
                // Asks for the opposite of the current state; GroupInfoRoomChangeListener receives
                // the outcome.
                new RoomSwitchTask(room, !room.isNotify(), new GroupInfoRoomChangeListener(this))
                        .execute();
            }
            break;
        case R.id.invite:
            if (room != null) {
                ActivityNavigator.openInviteUser(this, room);
            }
            break;
        case R.id.clear_history:
            new AlertDialog.Builder(this).setMessage("确定清空聊天记录吗？")
                    .setPositiveButton(R.string.confirm,
                            new GroupInfoDeleteClickListener(this, classId + "_" + roomId, classId))
                    .setNegativeButton(R.string.cancel, null).create().show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right while the screen below stays still.
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
