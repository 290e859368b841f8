/*
 * Represents one row of the recent-conversations list, keyed by type and, for conversations, by
 * noticeType. A row holds the other party, preview title and content, avatar, time, unread count
 * and a bottom flag. Depending on the row kind, one of the linked User, ChatRoom, BroadUser or
 * IMClass objects can be attached to carry the full record behind it. This class neither checks
 * any field nor keeps it consistent with type, so callers set whichever fields fit the row.
 */
package com.evlerix.im.model;

/**
 * 最近会话列表的一项。type：1 班级，3 会话（noticeType 0 单聊、1 聊天室、2 公众号），
 * 4 通知消息，5 系统消息。
 */
public class Notice implements Cloneable {
    private long id;
    private int type;
    private int noticeType;
    /** 会话对方（编码后的ID） */
    private String from;
    private String to;
    private String title;
    private String content;
    private String avatar;
    private long noticeTime;
    /**
     * Stored as given; nothing here keeps it non-negative or clears it.
     */
    private int unreadCount;
    private boolean bottom;

    private User user;
    private ChatRoom room;
    private BroadUser broadUser;
    private IMClass imClass;

    public Notice() {
    }

    /**
     * super.clone copies the fields shallowly, so the copy shares the same User, ChatRoom,
     * BroadUser and IMClass objects. Changing one of them through the copy also changes it for the
     * original; only the primitive and String fields can be changed independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ChatRoom getRoom() {
        return room;
    }

    public void setRooms(ChatRoom room) {
        this.room = room;
    }

    public BroadUser getBroadUser() {
        return broadUser;
    }

    public void setBroadUser(BroadUser broadUser) {
        this.broadUser = broadUser;
    }

    public IMClass getIMClass() {
        return imClass;
    }

    public void setIMClass(IMClass imClass) {
        this.imClass = imClass;
    }
}
