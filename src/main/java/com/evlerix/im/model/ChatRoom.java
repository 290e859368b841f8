/*
 * Serializable bean for a chat room, made of plain getters and setters with two defaults: notify
 * starts true and bottom false. The room is tied to a class by classId, and its members are held
 * as one string rather than a list.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 聊天室（班级群聊 roomId 为 "0"）
 */
public class ChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;

    private String roomId;
    private String roomName;
    private String classId;
    /** 成员用户ID，逗号分隔 */
    private String userList;
    /** 群公告 */
    private String notice;
    /** 是否接收消息提醒 */
    private boolean notify = true;
    private boolean bottom;

    public ChatRoom() {
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getUserList() {
        return userList;
    }

    /**
     * Stored exactly as given; nothing here splits, trims or checks the string.
     */
    public void setUserList(String userList) {
        this.userList = userList;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }
}
