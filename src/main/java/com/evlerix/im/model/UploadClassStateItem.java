/*
 * Keeps one class post waiting to be published: its text, the JSON array of receivers, a message
 * type, the author and attachments, plus a volatile stop flag and a failed flag that the upload
 * side sets. getClassIds reads the receivers. convertToClassState turns the item into one
 * placeholder ClassState per receiving class, each carrying the local msgId, so the list can show
 * the post before the server has it. getUploadAttachmentJsonArrayString writes the same attachment
 * keys that getAttachmentItemFromJsonArray reads.
 */
package com.evlerix.im.model;

import android.text.TextUtils;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.util.UserPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待发布的班级动态：内容、接收班级/用户（JSON 数组）和附件。发布前先保存在本地队列，
 * 联网后上传。
 */
public class UploadClassStateItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本地待发布动态在列表中的 msgId 前缀，后接本地ID */
    public static final String LOCAL_MSG_ID_PREFIX = "upload_";

    private long id;
    private String content;
    /** 接收者：[{"class_id":..,"type":..,...}] */
    private String toClasses;
    private int msgType;
    private long createTime;
    private String userId;
    private ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
    private volatile boolean forceStop;
    private boolean failed;

    /**
     * The time and user id are captured when the item is built, not when it is sent. id stays zero
     * until setId is called, so getLocalMsgId gives "upload_0" before that.
     */
    public UploadClassStateItem(String content, String toClasses, int msgType) {
        this.content = content;
        this.toClasses = toClasses;
        this.msgType = msgType;
        this.createTime = System.currentTimeMillis();
        this.userId = UserPrefs.getUserId();
    }

    /**
     * 从服务器返回的附件数组生成附件
     */
    public static AttachmentItem[] getAttachmentItemFromJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        AttachmentItem[] items = new AttachmentItem[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            AttachmentItem item = new AttachmentItem();
            // A null element still yields an item, but one with default fields and isUploadSuccess
            // not set to true here, so the array always has one entry per element.
            if (obj != null) {
                // The address comes from "url", else from "attachment_url", else it is the empty
                // string; msg_type defaults to 1 and duration to 0.
                item.attachmentUrl = obj.optString("url", obj.optString("attachment_url", ""));
                item.previewUrl = obj.optString("preview_url", "");
                item.title = obj.optString("title", "");
                item.link = obj.optString("link", "");
                item.duration = obj.optInt("duration", 0);
                item.msg_type = obj.optInt("msg_type", 1);
                item.isUploadSuccess = true;
            }
            items[i] = item;
        }
        return items;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 本地待发布动态在动态列表中使用的 msgId
     */
    public String getLocalMsgId() {
        // For id 12 this gives "upload_12", and every placeholder made by convertToClassState
        // carries it.
        return LOCAL_MSG_ID_PREFIX + id;
    }

    public String getContent() {
        return content;
    }

    public String getToClasses() {
        return toClasses;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<AttachmentItem> getAttachments() {
        return attachments;
    }

    public void addAttachmentList(ArrayList<AttachmentItem> list) {
        if (list != null) {
            attachments.addAll(list);
        }
    }

    /**
     * 停止上传（用户删除了待发布的动态）
     */
    public void setForceStop() {
        // The flag is volatile, so a thread running the upload sees it as soon as another thread
        // sets it; nothing here resets it.
        forceStop = true;
    }

    public boolean isForceStop() {
        return forceStop;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * 上传给服务器的附件数组
     */
    public String getUploadAttachmentJsonArrayString() {
        // Writes the keys that getAttachmentItemFromJsonArray reads, sending null strings as
        // empty. If a put throws, the objects already added are still returned.
        JSONArray array = new JSONArray();
        try {
            for (AttachmentItem item : attachments) {
                JSONObject obj = new JSONObject();
                obj.put("url", item.getRemoteUrl());
                obj.put("preview_url", item.previewUrl == null ? "" : item.previewUrl);
                obj.put("title", item.title == null ? "" : item.title);
                obj.put("link", item.link == null ? "" : item.link);
                obj.put("duration", item.duration);
                obj.put("msg_type", item.msg_type);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 接收班级的ID，按出现顺序去重
     */
    public ArrayList<String> getClassIds() {
        // LinkedHashSet drops duplicates but keeps first-seen order, so
        // [{"class_id":"a"},{"class_id":"b"},{"class_id":"a"}] gives [a, b]. Entries that are not
        // objects or lack a class_id are skipped, and text that is not a JSON array gives an empty
        // list.
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        if (!TextUtils.isEmpty(toClasses)) {
            try {
                JSONArray array = new JSONArray(toClasses);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        String classId = obj.optString("class_id", "");
                        if (!TextUtils.isEmpty(classId)) {
                            ids.add(classId);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<String>(ids);
    }

    /**
     * 生成在动态列表中显示的待发布动态，每个接收班级一条
     */
    public ArrayList<ClassState> convertToClassState() {
        ArrayList<ClassState> states = new ArrayList<ClassState>();
        User me = UserPrefs.getCurrentUser();
        // One array is built once and shared by all the states made below.
        AttachmentItem[] items = attachments.toArray(new AttachmentItem[attachments.size()]);
        for (String classId : getClassIds()) {
            ClassState state = new ClassState();
            state.setMsgId(getLocalMsgId());
            state.setSType(-2); // shown as not yet published (ClassStateAdapter's PublishingViewHolder)
            state.setClassId(classId);
            IMClass cls = ClassDataManager.getClassById(classId);
            // When the class is not known locally, the class name stays unset and the author is
            // treated as a teacher.
            if (cls != null) {
                state.setClassName(cls.getClassName());
                state.setIsTeacher(cls.isTeacher());
            } else {
                state.setIsTeacher(true);
            }
            state.setUserId(userId);
            state.setSend_user_id(userId);
            state.setSend_user_name(me.getShowName());
            state.setAvatar(me.getAvatar());
            state.setContent(content);
            state.setMsgType(msgType);
            state.setCreationDate(createTime);
            state.setAttachments(items);
            // A failed item shows as failed in each placeholder; otherwise it shows as still
            // sending.
            state.setSendStatus(failed ? ClassState.SEND_STATUS_FAILED : ClassState.SEND_STATUS_SENDING);
            states.add(state);
        }
        return states;
    }
}
