/*
 * Pairs a class id with a user id to mark that user as a favourite contact within that class; both
 * values are stored as given, and the no-argument constructor leaves them null.
 */
package com.evlerix.im.model;

/**
 * 常用联系人（按班级保存）
 */
public class UserFav {
    private String classId;
    private String userId;

    public UserFav() {
    }

    public UserFav(String classId, String userId) {
        this.classId = classId;
        this.userId = userId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
