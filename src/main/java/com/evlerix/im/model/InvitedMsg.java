/*
 * Holds one received invitation to join a class: the invitation and class ids, the class name, who
 * sent it, a mixkey value and the invite time. It is a plain bean with one getter and setter per
 * field and no checks, and being Serializable it can be passed whole wherever Java serialization
 * is used.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 收到的入班邀请
 */
public class InvitedMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    private String inviteId;
    private String classId;
    private String className;
    private String inviterId;
    private String inviterName;
    private String mixkey;
    private long inviteTime;

    /**
     * Every string starts null and inviteTime starts at zero until its setter is called.
     */
    public InvitedMsg() {
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getMixkey() {
        return mixkey;
    }

    public void setMixkey(String mixkey) {
        this.mixkey = mixkey;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }
}
