/*
 * Loads stored messages for a one-to-one chat or a group chat on a background thread and attaches
 * the sending User to each message so the chat page can render it. The first constructor reads
 * from the current time and also builds a page title. The second reads from a given timestamp and
 * only attaches users, for loading history. Results go back through a weak reference to
 * ChatPageActivity, to onMessagesLoaded or to onHistoryLoaded depending on which constructor built
 * the task.
 */
package com.evlerix.im.task;

import android.os.AsyncTask;

import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.ui.ChatPageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatMessagesTask extends AsyncTask<String, Void, ArrayList<IMMessage>> {
    private WeakReference<ChatPageActivity> activityRef;
    private boolean groupChat;
    private boolean initialLoad;
    private User peer;
    private String title;
    private User selfUser;
    /**
     * True only when the task was built with an explicit timestamp. It selects history mode, which
     * skips the title and reports through onHistoryLoaded.
     */
    private boolean hasTimestamp;
    /**
     * Passed to MessageStore.getMessages; the first constructor sets it to the current time.
     */
    private long timestamp = 0;

    /**
     * 构造用于第一次加载离线消息时的异步任务
     *
     * @param activity
     * @param initialLoad 是否是第一次加载数据
     * @param groupChat   是否是群聊
     */
    public ChatMessagesTask(ChatPageActivity activity, boolean initialLoad, boolean groupChat, User selfUser) {
        this.activityRef = new WeakReference<ChatPageActivity>(activity);
        this.groupChat = groupChat;
        this.initialLoad = initialLoad;
        this.selfUser = selfUser;
        this.timestamp = System.currentTimeMillis();
        this.hasTimestamp = false;
    }

    /**
     * 构造用于根据时间戳去加载离线消息时的异步任务
     *
     * @param activity
     * @param initialLoad
     * @param groupChat
     * @param selfUser
     * @param timestamp
     */
    public ChatMessagesTask(ChatPageActivity activity, boolean initialLoad, boolean groupChat, User selfUser, long timestamp) {
        this.activityRef = new WeakReference<ChatPageActivity>(activity);
        this.groupChat = groupChat;
        this.initialLoad = initialLoad;
        this.selfUser = selfUser;
        this.timestamp = timestamp;
        this.hasTimestamp = true;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<IMMessage> doInBackground(String... params) {
        // params must hold the user's own id first and the peer id second.
        String userId = params[0];
        String peerId = params[1];

        String convId = ChatIdCodec.extractId(peerId);
        // The extracted id is split on underscore into the class id and the user or room id; for
        // example 12_34 gives class 12 and id 34.
        String[] ids = convId.split("_");
        String classId = ids[0];
        String peerUserId = ids[1];
        // Group chats are queried with type 1 and one-to-one chats with type 0.
        ArrayList<IMMessage> messages = MessageStore.getMessages(userId, peerId, groupChat ? 1 : 0, timestamp);

        if (groupChat) {
            if (!hasTimestamp) {
                title = ClassDataManager.getChatRoomName(classId, peerUserId);
            }
            for (IMMessage message : messages) {
                // An exception for one message is swallowed so the rest still get their users;
                // that message keeps whatever user it already had.
                try {
                    String from = message.getMsgFrom();
                    if (userId.equals(from)) {
                        message.setUser(selfUser);
                    } else {
                        // Senders other than the user are resolved from getMsgGroupChatFrom, which
                        // is split the same way into a class id and a user id.
                        String[] fromIds = message.getMsgGroupChatFrom().split("_");
                        User fromUser = ClassDataManager.getUser(fromIds[0], fromIds[1]);
                        message.setUser(fromUser);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            User peerUser = ClassDataManager.getUser(classId, peerUserId);
            if (!hasTimestamp) {
                // A nonzero role id gives the name, then 老师 unless the name already contains it,
                // then the tags in brackets; for example name Li with tags Math gives Li老师(Math).
                // Role 0 gives the name followed by the peer's class name in brackets.
                if (peerUser.getRoleId() != 0) {
                    String name = ClassDataManager.getUserName(classId, peerUserId);
                    if (name.contains("老师")) {
                        title = ClassDataManager.getUserName(classId, peerUserId) + "(" + peerUser.getTags() + ")";
                    } else {
                        title = ClassDataManager.getUserName(classId, peerUserId) + "老师(" + peerUser.getTags() + ")";
                    }
                } else {
                    title = ClassDataManager.getUserName(classId, peerUserId) + "(" + (ClassMemberRepository.findClass(peerUser.getClassId()).getClassName()) + ")";
                }
            }

            // peer is set in both modes, so the activity receives it either way.
            peer = peerUser;
            for (IMMessage message : messages) {
                String from = message.getMsgFrom();
                if (userId.equals(from)) {
                    message.setUser(selfUser);
                } else {
                    message.setUser(peerUser);
                }
            }
        }

        return messages;
    }

    @Override
    protected void onPostExecute(ArrayList<IMMessage> msgs) {
        showMessages(msgs);
    }

    protected void showMessages(ArrayList<IMMessage> messages) {
        ChatPageActivity activity = activityRef.get();
        // Nothing is delivered if the activity has been collected in the meantime.
        if (activity != null) {
            if (hasTimestamp) { // 如果是根据时间戳获取数据
                activity.onHistoryLoaded(peer, messages);
            } else {
                activity.onMessagesLoaded(peer, title, messages);
            }
        }
    }
}
