/*
 * Bean for one chat or system message, with int constants for content type, conversation type,
 * message category and direction. New messages default to text, one-to-one chat, chat category and
 * incoming. compareTo groups messages by time, so that ones close together compare as equal.
 */
package com.evlerix.im.model;

/**
 * 一条聊天消息或系统消息
 */
public class IMMessage {
    /** 消息内容类型 */
    public static final int MSG_TYPE_TEXT = 1;
    /**
     * The content type codes are not consecutive; 3 and 4 have no constant here.
     */
    public static final int MSG_TYPE_IMAGE = 2;
    public static final int MSG_TYPE_VOICE = 5;
    public static final int MSG_TYPE_VIDEO = 6;

    /** 会话类型：单聊、聊天室、公众号广播 */
    public static final int CHAT_TYPE_USER = 0;
    public static final int CHAT_TYPE_ROOM = 1;
    public static final int CHAT_TYPE_BROADCAST = 2;

    /** 消息类别：聊天、系统消息、通知消息 */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_NOTIFIED = 2;

    /** 收到的消息 */
    public static final int IN = 0;
    /** 发出的消息 */
    public static final int OUT = 1;

    /** 相隔多久（毫秒）的两条消息之间显示时间 */
    private static final long TIME_LABEL_GAP = 5 * 60 * 1000L;

    private long id;
    private String msgFrom;
    private String msgTo;
    private int msgType = MSG_TYPE_TEXT;
    private String content;
    private long msgTime;
    private int chatType = CHAT_TYPE_USER;
    private int type = TYPE_CHAT;
    private int chatInOut = IN;
    /** 群聊消息的实际发送者：classId_userId */
    private String msgGroupChatFrom;
    private boolean read;
    /**
     * The sender's user record, kept as given and possibly null.
     */
    private User user;

    public IMMessage() {
    }

    /**
     * 比较两条消息的时间：相隔不到五分钟算同一时间段（返回 0），
     * 否则本消息较晚返回正数，较早返回负数。
     */
    public int compareTo(IMMessage other) {
        // Example: msgTime 600000 against 420000 differs by 180000, under the gap, so the result
        // is 0; against 200000 the difference of 400000 gives 1. Equality under this test is not
        // transitive: A and B can compare 0, and B and C as well, while A and C do not.
        long diff = msgTime - other.msgTime;
        // Math.abs makes the test symmetric, so a.compareTo(b) and b.compareTo(a) either give
        // opposite signs or are both 0.
        if (Math.abs(diff) < TIME_LABEL_GAP) {
            return 0;
        }
        return diff > 0 ? 1 : -1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChatInOut() {
        return chatInOut;
    }

    public void setChatInOut(int chatInOut) {
        this.chatInOut = chatInOut;
    }

    public String getMsgGroupChatFrom() {
        return msgGroupChatFrom;
    }

    public void setMsgGroupChatFrom(String msgGroupChatFrom) {
        this.msgGroupChatFrom = msgGroupChatFrom;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
