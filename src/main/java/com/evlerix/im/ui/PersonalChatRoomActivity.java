/*
 * Lists the other members of one class and turns a tap on a member into either a shared item or a
 * plain chat. The members come from ClassDataManager and are filtered once in onCreate. The users
 * field and the adapter are filled in the same loop, so a row's position is also its index in
 * users, which the click listener relies on. After navigating, the screen finishes itself.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * Private chat within one class ("classId", and "share_item" when something is being shared):
 * the class's members; tapping one opens the chat with them, or shares the item to them.
 */
public class PersonalChatRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept in step with the adapter rows: index i here is row i on screen.
     */
    final ArrayList<User> users = new ArrayList<User>();
    ShareItem shareItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_chat_room);
        ((TextView) findViewById(R.id.title)).setText("私聊");
        findViewById(R.id.back_layout).setOnClickListener(this);
        shareItem = getShareItem(getIntent());
        String classId = getIntent().getStringExtra("classId");
        // Without a class ID no lookup is made, and a null member list leaves the adapter empty so
        // the empty view shows.
        ArrayList<User> members = classId == null ? null : ClassDataManager.getClassUsers(classId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        String me = UserPrefs.getUserId();
        if (members != null) {
            for (User user : members) {
                // Skips the signed-in user, so a class of three that includes me shows two rows.
                if (!me.equals(user.getUserId())) {
                    users.add(user);
                    adapter.add(user.getShowName());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.user_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = users.get(position);
                // The share item read in onCreate decides the path: if present, the item is sent
                // to the tapped member; if absent, a normal chat opens.
                if (shareItem != null) {
                    ActivityNavigator.shareToUserChat(PersonalChatRoomActivity.this, user, shareItem);
                } else {
                    ActivityNavigator.openChatWithUser(PersonalChatRoomActivity.this, user);
                }
                // Finishing here means going back from the chat does not return to this list.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
