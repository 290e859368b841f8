/*
 * Member picker for a chat room: the room arrives as the "room" extra, ContactsLoader delivers the
 * class's contacts, and the adapter is built with the room's member ids wrapped in commas. The
 * right button collects the selected ids and calls submit, which subclasses may override. Here
 * submit runs InviteUserTask, which, on success, appends the ids to the room's member list and
 * returns the room with RESULT_OK.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.logic.contacts.ContactsLoader;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;

import java.util.ArrayList;

/**
 * 邀请成员: pick class members who are not yet in the chat room ("room") and invite them
 * (chatroom/invite). Returns RESULT_OK with the room.
 */
public class InviteUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be present in the intent: onCreate reads its class id straight away.
     */
    ChatRoom room;
    /**
     * Empty until ContactsLoader calls back, so an early press of the right button finds nothing
     * selected.
     */
    Contacts contacts = new Contacts();
    ListView listView;
    ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        room = (ChatRoom) getIntent().getSerializableExtra("room");
        ((TextView) findViewById(R.id.title)).setText(R.string.invite_user_title);
        listView = (ListView) findViewById(R.id.contacts_list);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ContactsLoader.load(room.getClassId(), new ContactsLoader.ResultCallback() {
            @Override
            public void onResult(Contacts loaded) {
                contacts = loaded;
                // Members already in the room are left out of the list.
                String members = room.getUserList() == null ? "" : "," + room.getUserList() + ",";
                adapter = new ContactsAdapter(InviteUserActivity.this, contacts, members, true);
                listView.setAdapter(adapter);
            }
        });
        // A tap on a member not yet in the room selects or unselects him.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Rows the adapter reports as disabled cannot be toggled.
                if (item instanceof User && adapter.isEnabled(position)) {
                    ((User) item).setSelected(!((User) item).isSelected());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Sends the chosen members: here an invitation into the room. */
    void submit(ArrayList<String> ids) {
        InviteUserTask task = new InviteUserTask(this, ids);
        // The dialog is attached before execute so onPostExecute can dismiss it; its cancel
        // listener holds the same task.
        task.dialog = showProgressDialog("正在邀请...", new InviteUserCancelListener(task));
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            ArrayList<String> ids = new ArrayList<String>();
            for (User user : contacts.getUsers()) {
                if (user.isSelected()) {
                    ids.add(user.getUserId());
                }
            }
            if (ids.isEmpty()) {
                ActivityNavigator.showToast("请选择要邀请的成员");
                return;
            }
            submit(ids);
        } else if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    static class InviteUserTask extends AsyncTask<Void, Void, Boolean> {
        final InviteUserActivity activity;
        final ArrayList<String> userIds;
        Dialog dialog;

        InviteUserTask(InviteUserActivity activity, ArrayList<String> userIds) {
            this.activity = activity;
            this.userIds = userIds;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Uses the room's class id and room id together with the selected user ids.
            return ChatRoomApi.inviteUsers(activity.room.getClassId(), activity.room.getRoomId(), userIds);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            activity.dismissDialog(dialog);
            if (ok) {
                // New ids are appended to the existing list: "a,b" plus c gives "a,b,c", and
                // starting from no list gives "c".
                StringBuilder list = new StringBuilder(activity.room.getUserList() == null ? ""
                        : activity.room.getUserList());
                for (String id : userIds) {
                    list.append(list.length() > 0 ? "," : "").append(id);
                }
                activity.room.setUserList(list.toString());
                android.content.Intent data = new android.content.Intent();
                // The room, with its longer member list, goes back to the caller as the result.
                data.putExtra("room", activity.room);
                activity.setResult(RESULT_OK, data);
                ActivityNavigator.showToast("邀请成功");
                activity.finish();
            } else {
                // On failure the screen stays open with the selection intact.
                ActivityNavigator.showToast("邀请失败，请重试");
            }
        }
    }
}
