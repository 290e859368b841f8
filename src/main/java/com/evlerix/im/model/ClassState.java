/*
 * Serializable bean for one class post, holding its text, sender, audience, counters, attachments,
 * comments, likes and receipts. Besides plain accessors it derives the share text, picture and
 * page link that a share call needs, each falling back to a non-null value. sendStatus follows
 * local publishing through the three constants and starts as done; msgType and sType both start at
 * 1.
 */
package com.evlerix.im.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一条班级动态
 */
public class ClassState implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分享出去的动态页面地址，%s 为 url_key */
    public static final String SHARE_STATE_URL = "http://backend.example/share/state/%s";

    /** 发送状态：已发布 */
    public static final int SEND_STATUS_DONE = 0;
    /** 发送状态：等待上传或上传中 */
    public static final int SEND_STATUS_SENDING = 1;
    /** 发送状态：上传失败 */
    public static final int SEND_STATUS_FAILED = 2;

    private String msgId;
    private String userId;
    private String classId;
    private String className;
    private String avatar;
    private long creationDate;
    private boolean isPrivate;
    private int readCount;
    private String toWhos;
    private String toWhosDetail;
    private String send_user_name;
    private String send_user_id;
    private String content;
    /**
     * Starts at 1, so a post built without setMsgType keeps type 1.
     */
    private int msgType = 1;
    private int sType = 1;
    private String url_key;
    private int receiveCount;
    private int diggCount;
    /**
     * These arrays may be null and are handed out as the same objects, not copies;
     * getShareImageUrl is the only method here that checks for null.
     */
    private AttachmentItem[] attachments;
    private CommentItem[] commentItems;
    private DiggItem[] diggItems;
    private DiggItem[] receiveItems;
    private boolean isDigg;
    private boolean isReceive;
    private boolean isTeacher;
    private boolean top;
    private boolean bottom;
    /**
     * Defaults to SEND_STATUS_DONE, so a post never given a status counts as published.
     */
    private int sendStatus = SEND_STATUS_DONE;

    public ClassState() {
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getToWhos() {
        return toWhos;
    }

    public void setToWhos(String toWhos) {
        this.toWhos = toWhos;
    }

    public String getToWhosDetail() {
        return toWhosDetail;
    }

    public void setToWhosDetail(String toWhosDetail) {
        this.toWhosDetail = toWhosDetail;
    }

    public String getSendUserName() {
        return send_user_name;
    }

    public void setSend_user_name(String name) {
        this.send_user_name = name;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String id) {
        this.send_user_id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSType() {
        return sType;
    }

    public void setSType(int sType) {
        this.sType = sType;
    }

    public String getUrl_key() {
        return url_key;
    }

    public void setUrl_key(String urlKey) {
        this.url_key = urlKey;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    public AttachmentItem[] getAttachments() {
        return attachments;
    }

    public void setAttachments(AttachmentItem[] attachments) {
        this.attachments = attachments;
    }

    public CommentItem[] getCommentItems() {
        return commentItems;
    }

    public void setCommentItems(CommentItem[] commentItems) {
        this.commentItems = commentItems;
    }

    public DiggItem[] getDiggItems() {
        return diggItems;
    }

    public void setDiggItems(DiggItem[] diggItems) {
        this.diggItems = diggItems;
    }

    public DiggItem[] getReceiveItems() {
        return receiveItems;
    }

    public void setReceiveItems(DiggItem[] receiveItems) {
        this.receiveItems = receiveItems;
    }

    public boolean isDigg() {
        return isDigg;
    }

    public void setIsDigg(boolean isDigg) {
        this.isDigg = isDigg;
    }

    public boolean isReceived() {
        return isReceive;
    }

    public void setIsReceive(boolean isReceive) {
        this.isReceive = isReceive;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * 分享时的文字：动态内容，无内容时用班级名
     */
    public String getShareContent() {
        // An empty content falls back to className plus a fixed suffix; when className is also
        // null the result is "", never null.
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        return className == null ? "" : className + "的班级动态";
    }

    /**
     * 分享时的图片：第一张图片附件，没有则用发布者头像
     */
    public String getShareImageUrl() {
        // Walks the attachments in order and returns the first type 1 item whose getRemoteUrl is
        // non-empty, skipping null entries and images with no address. Example: a voice item, an
        // image with empty addresses, then an image with preview "p" gives "p"; with no usable
        // image the avatar is used, or "" when that is null.
        if (attachments != null) {
            for (AttachmentItem item : attachments) {
                if (item != null && item.msg_type == 1) {
                    String url = item.getRemoteUrl();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        }
        return avatar == null ? "" : avatar;
    }

    public String getShareStateUrl() {
        // A null url_key becomes "", so the link ends where the key would go instead of containing
        // the text null.
        return String.format(SHARE_STATE_URL, url_key == null ? "" : url_key);
    }
}
