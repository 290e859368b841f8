/*
 * Keeps pending class-state uploads in a small SQLite table, each item stored as a Java-serialized
 * blob together with its insert time. Every public method is static and synchronized on the class,
 * so these reads and writes never interleave with each other. The database is opened lazily on
 * first use. save returns the row id that getPendingUploads later puts on each item, and update
 * and removeById address rows by that same id.
 */
package com.evlerix.im.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlerix.im.base.App;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.UploadClassStateItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The queue of class states written but not yet published (drafts made offline, or uploads in
 * progress). Each item is kept serialized in a local table; its row id is the item's id.
 * UploadClassStateService publishes them and removes each one that the server took.
 */
public class ClassStateUploader {

    private static final String DB_NAME = "class_state_upload.db";
    private static final String TABLE = "pending_upload";

    /**
     * Created on the first db() call with the application context and then kept for the process.
     * Later calls reuse this helper for getWritableDatabase.
     */
    private static DbHelper helper;

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new DbHelper(App.getContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Queues the item and returns its new id.
     */
    public static synchronized long save(UploadClassStateItem item) {
        ContentValues values = new ContentValues();
        values.put("created", System.currentTimeMillis());
        values.put("data", serialize(item));
        // SQLiteDatabase.insert returns -1 when the row can't be written, so in that case the
        // caller gets -1 rather than an exception.
        return db().insert(TABLE, null, values);
    }

    /**
     * Rewrites a queued item (for example after its attachments got their remote addresses).
     */
    public static synchronized void update(long id, UploadClassStateItem item) {
        ContentValues values = new ContentValues();
        values.put("data", serialize(item));
        db().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The id is the row id as text, for example '12'. An id that matches no row deletes nothing.
     */
    public static synchronized void removeById(String id) {
        db().delete(TABLE, "_id = ?", new String[]{id});
    }

    /**
     * All queued items, oldest first, each with its id set.
     */
    public static synchronized ArrayList<UploadClassStateItem> getPendingUploads() {
        ArrayList<UploadClassStateItem> items = new ArrayList<UploadClassStateItem>();
        // Ordering by the autoincrement id gives insertion order, because new ids only grow.
        Cursor cursor = db().query(TABLE, new String[]{"_id", "data"}, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                UploadClassStateItem item = deserialize(cursor.getBlob(1));
                // Rows that fail to deserialize are skipped but stay in the table, so they are
                // read and skipped again on every call.
                if (item != null) {
                    item.setId(cursor.getLong(0));
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * The queued item shown in the list as the class state with this msgId, or null.
     */
    public static synchronized UploadClassStateItem findByMsgId(String msgId) {
        if (msgId == null) {
            return null;
        }
        // Deserializes the whole queue on every call. Each item converts to a collection of
        // states, and a match on any one of them returns the item.
        for (UploadClassStateItem item : getPendingUploads()) {
            for (ClassState state : item.convertToClassState()) {
                if (msgId.equals(state.getMsgId())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static byte[] serialize(UploadClassStateItem item) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // A serialization failure becomes an unchecked exception, so save and update throw
            // instead of storing a broken blob.
            throw new IllegalStateException("cannot store upload item", e);
        }
    }

    private static UploadClassStateItem deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (UploadClassStateItem) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a failed cast, gives null, which getPendingUploads treats as
            // a row to skip.
            e.printStackTrace();
            return null;
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Schema version 1. onUpgrade is empty, so raising the version passed to super would
            // leave this table exactly as it is.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER, data BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
