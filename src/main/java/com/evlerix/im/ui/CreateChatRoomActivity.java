package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;

/**
 * 发起群聊.
 */
public class CreateChatRoomActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.create_chat_room_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
