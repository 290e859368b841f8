/*
 * Looks up a class member by class id and user id through ClassDataManager and fills the profile
 * from what it finds. When no member is found, the name line says so, and the send button is
 * hidden and never gets a listener. onClick can therefore reach openChatWithUser only with a
 * non-null user.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Profile of a class member ("class_id", "user_id"; result 104): avatar, name, role, and a
 * button that opens a chat with the member.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        ((TextView) findViewById(R.id.title)).setText("详细资料");
        findViewById(R.id.back_layout).setOnClickListener(this);
        String classId = getIntent().getStringExtra("class_id");
        String userId = getIntent().getStringExtra("user_id");
        // Either id is null when its extra is missing; the lookup's result alone decides which
        // layout follows.
        user = ClassDataManager.getUser(classId, userId);
        View sendButton = findViewById(R.id.send_message);
        if (user == null) {
            ((TextView) findViewById(R.id.name)).setText("该用户不在班级中");
            sendButton.setVisibility(View.GONE);
            // Returns early, so avatar, label and click listener stay unset for a missing member.
            return;
        }
        ((TextView) findViewById(R.id.name)).setText(user.getShowName());
        ((TextView) findViewById(R.id.label)).setText(user.isTeacher() ? "老师" : "家长");
        ImageView avatar = (ImageView) findViewById(R.id.user_avatar);
        // avatar_person is passed as the placeholder image for the loader.
        ImageLoader.load(user.getAvatar(), avatar, R.drawable.avatar_person);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.send_message:
                ActivityNavigator.openChatWithUser(this, user);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
