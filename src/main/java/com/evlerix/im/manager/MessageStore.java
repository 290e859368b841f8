/*
 * Reads and writes the messages table. Each row gets a conv_id, the peer id from conversationOf
 * passed through ChatIdCodec.decode; per-conversation reads, read marks and deletes also decode
 * the peer id before matching. All reads go through query, which maps each cursor row back to an
 * IMMessage and always closes the cursor. Paging goes backwards in time: getMessages returns up to
 * PAGE_SIZE rows before a timestamp, oldest first, so a caller can pass the oldest loaded time to
 * fetch the previous page.
 */
package com.evlerix.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlerix.im.model.IMMessage;
import com.evlerix.im.sdk.util.ChatIdCodec;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地保存的聊天消息和系统消息。每条消息记下会话对方的ID（classId_userId、classId_roomId
 * 或公众号ID），按会话查询和删除。
 */
public class MessageStore {

    /** 聊天页每次加载的消息条数 */
    public static final int PAGE_SIZE = 20;

    private static SQLiteDatabase readable() {
        return ImDatabase.getInstance().getReadableDatabase();
    }

    private static SQLiteDatabase writable() {
        return ImDatabase.getInstance().getWritableDatabase();
    }

    /**
     * 会话对方：发出的消息取接收方，收到的取发送方
     */
    private static String conversationOf(IMMessage message) {
        // E.g. an outgoing message to X is filed under X, and an incoming message from Y under Y.
        String peer = message.getChatInOut() == IMMessage.OUT ? message.getMsgTo() : message.getMsgFrom();
        return ChatIdCodec.decode(peer);
    }

    /**
     * 保存消息，返回本地ID
     */
    public static long saveMessage(IMMessage message) {
        ContentValues v = new ContentValues();
        v.put("conv_id", conversationOf(message));
        v.put("msg_from", message.getMsgFrom());
        v.put("msg_to", message.getMsgTo());
        v.put("msg_type", message.getMsgType());
        v.put("content", message.getContent());
        v.put("msg_time", message.getMsgTime());
        v.put("chat_type", message.getChatType());
        v.put("type", message.getType());
        v.put("in_out", message.getChatInOut());
        v.put("group_from", message.getMsgGroupChatFrom());
        // Outgoing messages are always stored as read; incoming ones only when already flagged
        // read.
        v.put("is_read", message.isRead() || message.getChatInOut() == IMMessage.OUT ? 1 : 0);
        // SQLiteDatabase.insert returns -1 on failure, and that value is also set on the message.
        long id = writable().insert(ImDatabase.T_MESSAGES, null, v);
        message.setId(id);
        return id;
    }

    private static IMMessage readMessage(Cursor c) {
        IMMessage m = new IMMessage();
        // getColumnIndexOrThrow throws if a column is missing, so the schema must match
        // ImDatabase.onCreate.
        m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setMsgFrom(c.getString(c.getColumnIndexOrThrow("msg_from")));
        m.setMsgTo(c.getString(c.getColumnIndexOrThrow("msg_to")));
        m.setMsgType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setMsgTime(c.getLong(c.getColumnIndexOrThrow("msg_time")));
        m.setChatType(c.getInt(c.getColumnIndexOrThrow("chat_type")));
        m.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        m.setChatInOut(c.getInt(c.getColumnIndexOrThrow("in_out")));
        m.setMsgGroupChatFrom(c.getString(c.getColumnIndexOrThrow("group_from")));
        m.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) == 1);
        return m;
    }

    private static ArrayList<IMMessage> query(String selection, String[] args, String order, String limit) {
        ArrayList<IMMessage> list = new ArrayList<IMMessage>();
        // Null columns selects all columns; a null limit returns every matching row.
        Cursor c = readable().query(ImDatabase.T_MESSAGES, null, selection, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                list.add(readMessage(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 与 peerId 的会话中早于 timestamp 的最近 {@link #PAGE_SIZE} 条消息，按时间先后排列
     *
     * @param userId    当前用户（保留给调用方区分收发）
     * @param peerId    会话对方的ID（JID 或 classId_xxx）
     * @param chatType  0 单聊，1 聊天室
     * @param timestamp 只取这之前的消息
     */
    public static ArrayList<IMMessage> getMessages(String userId, String peerId, int chatType, long timestamp) {
        // Only TYPE_CHAT rows, strictly before timestamp. Sorting newest first with _id as
        // tie-break and then reversing gives time order: with 45 messages and the current time,
        // rows 26 to 45 come back oldest first, and passing row 26's time returns rows 6 to 25.
        ArrayList<IMMessage> list = query("conv_id = ? AND chat_type = ? AND type = ? AND msg_time < ?",
                new String[]{ChatIdCodec.decode(peerId), String.valueOf(chatType),
                        String.valueOf(IMMessage.TYPE_CHAT), String.valueOf(timestamp)},
                "msg_time DESC, _id DESC", String.valueOf(PAGE_SIZE));
        Collections.reverse(list);
        return list;
    }

    /**
     * 某一类消息（1 系统消息，2 通知消息），最新的在前
     */
    public static ArrayList<IMMessage> getMessagesByType(int type) {
        // No limit, so all messages of the type are returned.
        return query("type = ?", new String[]{String.valueOf(type)}, "msg_time DESC, _id DESC", null);
    }

    /**
     * 未读消息条数
     */
    public static int getUnreadCount() {
        // Counts unread rows across all conversations and types.
        Cursor c = readable().rawQuery("SELECT COUNT(*) FROM " + ImDatabase.T_MESSAGES + " WHERE is_read = ?",
                new String[]{"0"});
        try {
            // An empty result gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * 把与 peerId 的会话标为已读
     */
    public static void markRead(String peerId) {
        ContentValues v = new ContentValues();
        v.put("is_read", 1);
        // Marks every row of the conversation, whatever its chat type.
        writable().update(ImDatabase.T_MESSAGES, v, "conv_id = ?", new String[]{ChatIdCodec.decode(peerId)});
    }

    /**
     * 删除与某个对方（如公众号）的全部消息
     */
    public static void deleteMessages(String peerId) {
        // Removes every row of the conversation, whatever its chat type.
        writable().delete(ImDatabase.T_MESSAGES, "conv_id = ?", new String[]{ChatIdCodec.decode(peerId)});
    }

    /**
     * 删除班级 classId 中一个聊天室的消息，groupId 是聊天室的会话ID（classId_roomId）
     */
    public static void deleteMessages(String groupId, String classId) {
        // Matches conv_id against groupId and only room rows, so one-to-one rows with the same
        // conv_id are kept.
        writable().delete(ImDatabase.T_MESSAGES, "conv_id = ? AND chat_type = ?",
                new String[]{groupId, String.valueOf(IMMessage.CHAT_TYPE_ROOM)});
    }

    /**
     * 删除全部消息（注销时）
     */
    public static void clearAll() {
        // A null where clause deletes every row.
        writable().delete(ImDatabase.T_MESSAGES, null, null);
    }

    public static void deleteAll() {
        // Same as clearAll.
        clearAll();
    }
}
