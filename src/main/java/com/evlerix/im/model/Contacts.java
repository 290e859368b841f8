/*
 * Non-serializable holder for a class's members, its rooms and the server's check value. Both
 * lists start empty rather than null, but the setters store whatever is passed, null included. The
 * getters return the same list objects, so edits through them change this holder.
 */
package com.evlerix.im.model;

import java.util.ArrayList;

/**
 * 一个班级的通讯录：成员、聊天室和服务器给的校验值
 */
public class Contacts {
    private ArrayList<User> users = new ArrayList<User>();
    private ArrayList<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
    private String hashCode;

    public Contacts() {
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public void setChatRooms(ArrayList<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }
}
