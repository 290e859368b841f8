/*
 * Reuses the invite screen to create a group chat. Before super.onCreate runs, it puts a draft
 * ChatRoom into the intent's "room" extra, so the parent reads a class id and a member list that
 * holds only the current user. The parent's list and button then end in the overridden submit,
 * which creates the room in the background and, on success, opens its chat and closes this screen.
 */
package com.evlerix.im.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * 发起群聊: pick members of a class ("class_id", else the first class) as the invite screen
 * does, then create the room (chatroom/create) and open its chat.
 */
public class CreateChatRoomActivity extends InviteUserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String classId = getIntent().getStringExtra("class_id");
        ArrayList<IMClass> classes = ClassDataManager.getClasses();
        // With no class_id extra and no stored classes, classId stays null and the draft carries a
        // null class id.
        if (classId == null && !classes.isEmpty()) {
            classId = classes.get(0).getClassId();
        }
        ChatRoom draft = new ChatRoom();
        draft.setClassId(classId);
        // The current user's id is the only entry in the draft's member list.
        draft.setUserList(UserPrefs.getUserId());
        // Must come before super.onCreate, which reads the "room" extra at once.
        getIntent().putExtra("room", draft);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.create_chat_room_title);
    }

    @Override
    void submit(final ArrayList<String> ids) {
        new AsyncTask<Void, Void, ChatRoom>() {
            @Override
            protected ChatRoom doInBackground(Void... params) {
                // room is the parent's field, read from the draft, so this is the draft's class
                // id.
                return ChatRoomApi.createRoom(room.getClassId(), ids);
            }

            @Override
            protected void onPostExecute(ChatRoom created) {
                // A null result covers every failure; the screen stays open with the selection
                // intact so the user can try again.
                if (created == null) {
                    ActivityNavigator.showToast("创建失败，请重试");
                    return;
                }
                ActivityNavigator.openChatWithRoom(CreateChatRoomActivity.this, created);
                finish();
            }
        }.execute();
    }
}
