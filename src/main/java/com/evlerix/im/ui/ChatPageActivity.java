/*
 * Runs one chat screen. onCreate works out selfId and peerId from a room, a user or a notice
 * sender, then loads stored messages with ChatMessagesTask. It reloads whenever the new-message
 * broadcast comes from this peer. Text goes straight to sendMessage. Pictures, voice and video
 * first go through uploadAndSend, which uploads on a worker thread and returns to the UI thread to
 * send a JSON body. sendMessage sends the XMPP packet, adds the message to the list and hands it
 * to ChatNoticeTask. The receiver and the record callback registered in onCreate are removed in
 * onDestroy.
 */
package com.evlerix.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.record.RecordCallback;
import com.evlerix.im.record.RecordFiles;
import com.evlerix.im.record.audiorecord.AudioRecordLauncher;
import com.evlerix.im.record.videorecord.VideoRecordLauncher;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.adapter.ChatMessageAdapter;
import com.evlerix.im.task.ChatMessagesTask;
import com.evlerix.im.task.ProgressHost;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天: one-to-one ("user", or "notice_from"/"show_name") or a class chat room ("room"). Loads
 * the stored messages with ChatMessagesTask, sends over the XMPP connection and records every
 * sent message and the recent-list notice with ChatNoticeTask. "share_item" is sent as the first
 * message. Pictures (from the picker), voice and video clips (from the recorders, through
 * RecordStateListener) are uploaded to the media store first and sent as their addresses. The
 * title bar's right entry opens group info (room) or the chat settings (one-to-one) for result 103.
 */
public class ChatPageActivity extends BaseActivity implements View.OnClickListener {
    User chatPartner;
    ChatRoom room;
    TextView titleView;
    View delayedShowView;
    ListView listView;
    EditText input;
    ChatMessageAdapter adapter;
    /**
     * True only when a room extra was given; it picks the message type, the address form and which
     * settings screen opens.
     */
    boolean groupChat;
    String selfId;
    /**
     * Both ids have the form classId_id@domain. peerId is compared with incoming senders and sent
     * as chat_to.
     */
    String peerId;
    RecordCallbacks.RecordStateCallback recordListener;
    /** 收到新消息时，属于本会话的就重新加载 */
    final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ids are decoded before comparing. A match triggers a full reload of the
            // conversation, not an append of the one message.
            if (ChatIdCodec.decode(intent.getStringExtra("from")).equals(ChatIdCodec.decode(peerId))) {
                new ChatMessagesTask(ChatPageActivity.this, true, groupChat, UserPrefs.getCurrentUser())
                        .execute(selfId, peerId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        titleView = (TextView) findViewById(R.id.title);
        delayedShowView = findViewById(R.id.input_layout);
        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.content_editText);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.chat_image).setOnClickListener(this);
        findViewById(R.id.chat_voice).setOnClickListener(this);
        findViewById(R.id.chat_video).setOnClickListener(this);
        // Registered through RecordCallbacks so recorder results reach this screen. onDestroy
        // clears it by passing this same instance.
        recordListener = new RecordStateListener((TextView) findViewById(R.id.record_status), this);
        RecordCallbacks.setStateCallback(recordListener);

        String domain = ConnectionManager.getDomain();
        chatPartner = (User) getIntent().getSerializableExtra("user");
        room = (ChatRoom) getIntent().getSerializableExtra("room");
        String classId;
        if (room != null) {
            groupChat = true;
            classId = room.getClassId();
            // A room's id joins class and room: class c1, room r2 and domain d give c1_r2@d.
            peerId = classId + "_" + room.getRoomId() + "@" + domain;
            titleView.setText(room.getRoomName());
            // Joining is network work, so it runs on its own thread; the message load below does
            // not wait for it.
            new Thread() {
                @Override
                public void run() {
                    ConnectionManager.getInstance().joinRoom(room.getClassId(), room.getRoomId());
                }
            }.start();
        } else if (chatPartner != null) {
            classId = chatPartner.getClassId();
            peerId = classId + "_" + chatPartner.getUserId() + "@" + domain;
            titleView.setText(chatPartner.getShowName());
        } else {
            peerId = getIntent().getStringExtra("notice_from");
            // The class id is the first underscore-separated part of
            // ChatIdCodec.extractId(peerId): an extracted id c1_u5 gives c1.
            classId = ChatIdCodec.extractId(peerId).split("_")[0];
            titleView.setText(getIntent().getStringExtra("show_name"));
            // 系统通知没有对方，也就没有聊天设置
            findViewById(R.id.btn_right).setVisibility(peerId.contains("_") ? View.VISIBLE : View.GONE);
        }
        // selfId reuses the conversation's class, so both ends of the chat carry the same class
        // prefix.
        selfId = classId + "_" + UserPrefs.getUserId() + "@" + domain;

        adapter = new ChatMessageAdapter(this, new ArrayList<IMMessage>(), groupChat, true);
        listView.setAdapter(adapter);
        new ChatMessagesTask(this, true, groupChat, UserPrefs.getCurrentUser())
                .execute(selfId, peerId);
        // The input bar appears once the page has settled.
        delayedShowView.setVisibility(View.INVISIBLE);
        // ChatPageShowRunnable is posted 300 ms later on the list's queue; the input bar stays
        // invisible until then.
        listView.postDelayed(new ChatPageShowRunnable(this), 300);
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver,
                new IntentFilter(ApiConstants.INTERNAL_NEW_MESSAGE_ACTION));

        // A share item becomes the first message. Pictures send shareContent as is. Other types
        // join title, content (left out for web links) and link with single spaces, so title T and
        // link L give "T L".
        ShareItem shareItem = getShareItem(getIntent());
        if (shareItem != null) {
            if (shareItem.shareType == ShareItem.TYPE_CHAT_IMAGE
                    || shareItem.shareType == ShareItem.TYPE_LOCAL_IMAGE) {
                sendMessage(String.valueOf(shareItem.shareContent), IMMessage.MSG_TYPE_IMAGE);
            } else {
                StringBuilder text = new StringBuilder();
                if (shareItem.shareTitle != null) {
                    text.append(shareItem.shareTitle);
                }
                if (shareItem.shareContent != null && shareItem.shareType != ShareItem.TYPE_WEB_LINK) {
                    text.append(text.length() > 0 ? " " : "").append(shareItem.shareContent);
                }
                if (shareItem.shareLink != null) {
                    text.append(text.length() > 0 ? " " : "").append(shareItem.shareLink);
                }
                sendMessage(text.toString(), IMMessage.MSG_TYPE_TEXT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        // Cleared with the same instance that was registered in onCreate.
        RecordCallbacks.clearStateCallback(recordListener);
        super.onDestroy();
    }

    /**
     * A loaded peer replaces chatPartner only when non-null, and an empty title keeps the current
     * one. The list then jumps to the newest message.
     */
    public void onMessagesLoaded(User peer, String title, ArrayList<IMMessage> messages) {
        if (peer != null) {
            chatPartner = peer;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    public void onHistoryLoaded(User peer, ArrayList<IMMessage> messages) {
        // prependMessages returns how many older messages went in front. Selecting that index
        // keeps the previously first message in view: 20 older ones put it at position 20.
        int added = adapter.prependMessages(messages);
        adapter.notifyDataSetChanged();
        listView.setSelection(added);
    }

    void sendVideo(String video, String thumbnail, int length) {
        uploadAndSend(IMMessage.MSG_TYPE_VIDEO, video, thumbnail, length);
    }

    void handleRecordSent(String path, int length) {
        uploadAndSend(IMMessage.MSG_TYPE_VOICE, path, null, length);
    }

    /** 单聊的设置按聊天室存：班级里对方的 userId 作 roomId */
    ChatRoom userChatRoom() {
        String[] ids = ChatIdCodec.extractId(peerId).split("_");
        // Uses the stored room for these ids when there is one, otherwise a new one holding just
        // the ids. Either way its name is set from the current title: an extracted peer id c1_u5
        // gives class c1 and room u5.
        ChatRoom chat = ClassDataManager.getChatRoom(ids[0], ids[1]);
        if (chat == null) {
            chat = new ChatRoom();
            chat.setClassId(ids[0]);
            chat.setRoomId(ids[1]);
        }
        chat.setRoomName(titleView.getText().toString());
        return chat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 is the value BasePublishStateActivity names REQUEST_PICK. Each path gets its own
        // upload thread, so the images are sent as their uploads finish, not necessarily in pick
        // order.
        if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
            String[] paths = data.getStringArrayExtra(PicturePickActivity.EXTRA_PATHS);
            for (int i = 0; paths != null && i < paths.length; i++) {
                uploadAndSend(IMMessage.MSG_TYPE_IMAGE, paths[i], null, 0);
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK && groupChat && data != null) {
            // 群聊信息里改了公告、提醒或清空了记录：换上返回的聊天室，重新加载消息
            room = (ChatRoom) data.getSerializableExtra("room");
            new ChatMessagesTask(this, true, groupChat, UserPrefs.getCurrentUser())
                    .execute(selfId, peerId);
        }
    }

    /**
     * Uploads the file (and the video's still picture), then sends {"url", "thumb", "duration"}.
     */
    void uploadAndSend(final int msgType, final String path, final String thumbnail, final int seconds) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Uploads block on the network, so they run on this thread. A video with a
                    // still picture and 12 seconds gives url, thumb and duration 12. A voice clip
                    // has no thumb, and 0 seconds leaves duration out.
                    final JSONObject media = new JSONObject().put("url", upload(path));
                    if (thumbnail != null) {
                        media.put("thumb", upload(thumbnail));
                    }
                    if (seconds > 0) {
                        media.put("duration", seconds);
                    }
                    // sendMessage touches the adapter and list, so it is posted back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(media.toString(), msgType);
                        }
                    });
                } catch (Exception e) {
                    // Any upload or JSON failure drops the whole message; nothing is sent.
                    ActivityNavigator.showToast("发送失败，请重试");
                }
            }
        }.start();
    }

    static String upload(String path) throws Exception {
        // Keeps the extension from the last dot for the upload name. With no dot, lastIndexOf
        // gives -1, and Math.max turns that into 0, so the whole path is used.
        String key = RecordFiles.uploadName(path.substring(Math.max(0, path.lastIndexOf('.'))));
        // The key in the upload response is preferred; the generated key is used only when the
        // response has none.
        return "http://img.cdn.example/" + new ProgressHost(new File(path), key, null, null).uploadNow().optString("key", key);
    }

    void sendMessage(String content, int msgType) {
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        // With no connected session nothing is sent or added to the list.
        if (connection == null || !connection.isConnected()) {
            ActivityNavigator.showToast("服务器连接失败，消息未发送");
            return;
        }
        // 单聊发往对方账号 userId@domain；会话用的 classId_xxx@domain 放在 chat_from/chat_to 里
        // 聊天室的消息发往 classId_roomId@conference.domain
        String to = groupChat ? ChatIdCodec.extractId(peerId) + "@conference." + ConnectionManager.getDomain() : ChatIdCodec.extractId(peerId).split("_")[1] + "@" + ConnectionManager.getDomain();
        // Rooms use the groupchat type and one-to-one chats use chat. chat_from, chat_to and
        // msg_type travel with the packet alongside the body.
        Message packet = new Message(to, groupChat ? Message.Type.groupchat : Message.Type.chat);
        packet.setBody(content);
        packet.setProperty("chat_from", selfId);
        packet.setProperty("chat_to", peerId);
        packet.setProperty("msg_type", msgType);
        // If sending throws, the message is neither shown nor stored.
        try {
            connection.sendPacket(packet);
        } catch (Exception e) {
            ActivityNavigator.showToast("发送失败，请重试");
            return;
        }
        // The local copy is marked outgoing and read and stamped with the local time, so it
        // appears at once without a reload.
        IMMessage message = new IMMessage();
        message.setMsgFrom(selfId);
        message.setMsgTo(peerId);
        message.setContent(content);
        message.setMsgType(msgType);
        message.setMsgTime(System.currentTimeMillis());
        message.setChatType(groupChat ? IMMessage.CHAT_TYPE_ROOM : IMMessage.CHAT_TYPE_USER);
        message.setChatInOut(IMMessage.OUT);
        message.setMsgGroupChatFrom(selfId);
        message.setRead(true);
        message.setUser(UserPrefs.getCurrentUser());
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
        new ChatNoticeTask(this, message).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send:
            String text = input.getText().toString();
            // Text made only of spaces is not sent; otherwise the untrimmed text is sent and the
            // field is cleared.
            if (!TextUtils.isEmpty(text.trim())) {
                sendMessage(text, IMMessage.MSG_TYPE_TEXT);
                input.setText("");
            }
            break;
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.btn_right:
            if (groupChat) {
                ActivityNavigator.openClassGroupInfoFromRoom(this, room);
            } else {
                ActivityNavigator.openUserChatSetting(this, userChatRoom());
            }
            break;
        case R.id.chat_image:
            // Opens the picker with MAX_COUNT - 1 as its count argument.
            ActivityNavigator.openPicturePick(this, PicturePickActivity.MAX_COUNT - 1);
            break;
        case R.id.chat_voice:
            // Only the local path and duration of a voice recording are passed on to the record
            // listener.
            AudioRecordLauncher.start(this, new RecordCallback() {
                @Override
                public void onRecordSaved(String url, String localPath, String mime, String thumbPath, int duration) {
                    recordListener.onRecordSent(localPath, duration);
                }
            });
            break;
        case R.id.chat_video:
            // A video recording passes its local path, thumbnail path and duration on to the
            // record listener.
            VideoRecordLauncher.start(this, new RecordCallback() {
                @Override
                public void onRecordSaved(String url, String localPath, String mime, String thumbPath, int duration) {
                    recordListener.onRecordFinished(localPath, thumbPath, duration);
                }
            });
            break;
        default:
            break;
        }
    }
}
