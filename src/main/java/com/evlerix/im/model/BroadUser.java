/*
 * Serializable bean for a broadcast account, with getters and setters over private fields and no
 * checks on the values set.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 公众号（广播消息的发送者）
 */
public class BroadUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String broadId;
    private String name;
    private String avatar;
    private String description;
    /** 是否已关注：1 已关注，0 未关注 */
    private int isAttention;
    /** 本地保存的时间（毫秒） */
    private long updateTime;

    /**
     * Leaves every field null or zero, so a new instance reads as not followed.
     */
    public BroadUser() {
    }

    public String getBroadId() {
        return broadId;
    }

    public void setBroadId(String broadId) {
        this.broadId = broadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    /**
     * Only exactly 1 counts as followed; 0 and any other value read as not followed.
     */
    public boolean isAttention() {
        return isAttention == 1;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
