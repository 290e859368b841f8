/*
 * Serializable holder for one attachment of a class post, with public fields set through its
 * constructors or directly. The type field decides how getRemoteUrl chooses between the preview
 * address and the attachment address.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 动态的附件：图片(1)、语音(2)、视频(3)、网页链接(4)
 */
public class AttachmentItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 附件地址（网页链接时为缩略图地址） */
    public String attachmentUrl;
    /** 本地文件路径 */
    public String filePath;
    /** 预览地址（图片的访问地址、视频的缩略图） */
    public String previewUrl;
    /** 网页链接的标题 */
    public String title;
    /** 网页链接地址 */
    public String link;
    /** 语音、视频的时长（秒） */
    public int duration;
    public int msg_type;
    public boolean isUploadSuccess;

    public AttachmentItem() {
    }

    /**
     * Leaves title and link null and isUploadSuccess false.
     */
    public AttachmentItem(String attachmentUrl, String filePath, String previewUrl, int duration, int msgType) {
        this.attachmentUrl = attachmentUrl;
        this.filePath = filePath;
        this.previewUrl = previewUrl;
        this.duration = duration;
        this.msg_type = msgType;
    }

    /**
     * 网页链接附件
     */
    public AttachmentItem(CharSequence imageUrl, CharSequence title, String link, int msgType) {
        // Null image and title become empty strings, while a null link is kept as null.
        this.attachmentUrl = imageUrl == null ? "" : imageUrl.toString();
        this.title = title == null ? "" : title.toString();
        this.link = link;
        this.msg_type = msgType;
    }

    /**
     * 服务器上的访问地址：图片先取预览地址（上传后的地址），其余取附件地址
     */
    public String getRemoteUrl() {
        // Example: a type 1 item with previewUrl "p" and attachmentUrl "a" gives "p"; with an
        // empty previewUrl it gives "a"; a type 3 item always gives attachmentUrl, or "" when that
        // is null.
        if (msg_type == 1 && previewUrl != null && previewUrl.length() > 0) {
            return previewUrl;
        }
        return attachmentUrl == null ? "" : attachmentUrl;
    }
}
