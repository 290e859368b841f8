package com.evlerix.im.ui;

import android.os.Bundle;

import com.evlerix.im.util.ActivityNavigator;

/**
 * System notices ("broad_id"): they are kept like a conversation from that sender, so this
 * screen hands over to the chat page opened on the notice source and closes.
 */
public class SystemNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String broadId = getIntent().getStringExtra("broad_id");
        if (broadId != null) {
            ActivityNavigator.openChatFromNotice(this, broadId, "系统通知");
        }
        finish();
    }
}
