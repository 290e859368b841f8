/*
 * Keeps the recent-conversation list in ImDatabase's T_NOTICES table, one row per conversation id
 * and notice type. The conversation id is ChatIdCodec.decode of the sender, and every method that
 * takes a sender runs it through the same decode, so saving, clearing and deleting all match the
 * same rows. saveNotice inserts or updates a row and adds up unread counts, and getNotices reads
 * all rows newest first.
 */
package com.evlerix.im.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlerix.im.manager.ImDatabase;
import com.evlerix.im.model.Notice;
import com.evlerix.im.sdk.util.ChatIdCodec;

import java.util.ArrayList;

/**
 * 最近会话列表：每个会话对方一条，记着最后一条消息
 */
public class NoticeStore {

    private static SQLiteDatabase readable() {
        return ImDatabase.getInstance().getReadableDatabase();
    }

    private static SQLiteDatabase writable() {
        return ImDatabase.getInstance().getWritableDatabase();
    }

    /**
     * 保存会话：同一对方已有记录时更新它并累加未读数，否则新增。返回本地ID。
     */
    public static long saveNotice(Notice notice) {
        // Lookups use the decoded id, while the raw sender is kept in msg_from and comes back as
        // from in getNotices.
        String convId = ChatIdCodec.decode(notice.getFrom());
        SQLiteDatabase db = writable();
        ContentValues v = new ContentValues();
        v.put("conv_id", convId);
        v.put("notice_type", notice.getNoticeType());
        v.put("msg_from", notice.getFrom());
        v.put("msg_to", notice.getTo());
        v.put("title", notice.getTitle());
        v.put("content", notice.getContent());
        v.put("avatar", notice.getAvatar());
        v.put("notice_time", notice.getNoticeTime());

        // -1 marks that no row exists yet. SQLiteDatabase.insert also returns -1 on failure, so
        // callers get -1 in that case too.
        long id = -1;
        int unread = 0;
        // Rows are matched on both conversation id and notice type, so the same sender with two
        // types keeps two rows.
        Cursor c = db.query(ImDatabase.T_NOTICES, new String[]{"_id", "unread_count"},
                "conv_id = ? AND notice_type = ?", new String[]{convId, String.valueOf(notice.getNoticeType())},
                null, null, null);
        try {
            // Only the first matching row is used.
            if (c.moveToFirst()) {
                id = c.getLong(0);
                unread = c.getInt(1);
            }
        } finally {
            c.close();
        }
        // Unread counts add up: a stored 3 plus an incoming notice with 2 gives 5, and a notice
        // with 0 keeps the stored count.
        v.put("unread_count", unread + notice.getUnreadCount());
        if (id >= 0) {
            // The update replaces every other column with the new notice's values, including its
            // time.
            db.update(ImDatabase.T_NOTICES, v, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            id = db.insert(ImDatabase.T_NOTICES, null, v);
        }
        return id;
    }

    /**
     * 全部会话，最近的在前
     */
    public static ArrayList<Notice> getNotices() {
        ArrayList<Notice> list = new ArrayList<Notice>();
        Cursor c = readable().query(ImDatabase.T_NOTICES, null, null, null, null, null,
                "notice_time DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                Notice n = new Notice();
                // getColumnIndexOrThrow throws when a column is missing instead of reading a wrong
                // index.
                n.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                n.setNoticeType(c.getInt(c.getColumnIndexOrThrow("notice_type")));
                n.setFrom(c.getString(c.getColumnIndexOrThrow("msg_from")));
                n.setTo(c.getString(c.getColumnIndexOrThrow("msg_to")));
                n.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                n.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                n.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
                n.setNoticeTime(c.getLong(c.getColumnIndexOrThrow("notice_time")));
                n.setUnreadCount(c.getInt(c.getColumnIndexOrThrow("unread_count")));
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 把会话的未读数清零
     */
    public static void markRead(String from) {
        ContentValues v = new ContentValues();
        v.put("unread_count", 0);
        // Clears every notice type of this conversation, since only conv_id is matched.
        writable().update(ImDatabase.T_NOTICES, v, "conv_id = ?", new String[]{ChatIdCodec.decode(from)});
    }

    /**
     * 删除与某个对方的会话
     */
    public static void deleteByFrom(String from) {
        // Removes all rows of the conversation, whatever their type.
        writable().delete(ImDatabase.T_NOTICES, "conv_id = ?", new String[]{ChatIdCodec.decode(from)});
    }

    /**
     * 删除某个ID（公众号ID，或 classId_roomId）对应的会话
     */
    public static void deleteNotices(String id) {
        // Runs the same decode and delete as deleteByFrom.
        deleteByFrom(id);
    }

    public static void deleteAll() {
        // Empties the whole table.
        writable().delete(ImDatabase.T_NOTICES, null, null);
    }
}
