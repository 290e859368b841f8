/*
 * Reads a sender's stored broadcast messages once, shows them in a two-line list, and marks them
 * read in both the message store and the notice store. The title comes from the locally kept
 * platform record.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.util.TimeUtil;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages of a public account or system sender ("broad_id"), kept as chat type 2: read-only,
 * oldest first, each with its time. Opening the screen marks them read.
 */
public class SystemNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notice);
        String broadId = getIntent().getStringExtra("broad_id");
        // With no local record or an empty name, the title falls back to 系统通知.
        BroadUser platform = ClassDataManager.getPlatform(broadId);
        ((TextView) findViewById(R.id.title)).setText(platform == null || TextUtils.isEmpty(platform.getName())
                ? "系统通知" : platform.getName());
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row puts the content on the first line and the formatted time on the second,
        // matching the keys given to SimpleAdapter.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // The list is built once here, so messages that arrive while the screen is open are not
        // added.
        for (IMMessage message : MessageStore.getMessages(UserPrefs.getUserId(), broadId,
                IMMessage.CHAT_TYPE_BROADCAST, Long.MAX_VALUE)) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("content", message.getContent());
            row.put("time", TimeUtil.formatMsgTime(message.getMsgTime()));
            rows.add(row);
        }
        ((ListView) findViewById(R.id.notice_list)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"content", "time"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        // Both stores are marked for this sender only after the list has been read.
        MessageStore.markRead(broadId);
        NoticeStore.markRead(broadId);
    }
}
