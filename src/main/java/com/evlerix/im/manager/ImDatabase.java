/*
 * SQLite helper for the local IM data: one database file with tables for classes, class members,
 * chat rooms, platforms, favourites, messages and recent-conversation notices. getInstance hands
 * out one shared helper tied to the current App object. onCreate builds all seven tables, with
 * (class_id, user_id) and (class_id, room_id) as composite keys so a member or room is unique
 * within a class, while messages and notices use autoincrement ids. Any version change drops every
 * table and creates them again.
 */
package com.evlerix.im.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlerix.im.base.App;

/**
 * 本地数据库：班级、成员、聊天室、公众号、常用联系人、消息和最近会话
 */
public class ImDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "evlerix_im.db";
    /**
     * Raising this makes onUpgrade drop and rebuild every table, which empties all stored data.
     */
    private static final int DB_VERSION = 1;

    public static final String T_CLASSES = "classes";
    public static final String T_USERS = "class_users";
    public static final String T_ROOMS = "chat_rooms";
    public static final String T_PLATFORMS = "platforms";
    public static final String T_FAVORITES = "favorites";
    public static final String T_MESSAGES = "messages";
    public static final String T_NOTICES = "notices";

    private static ImDatabase instance;
    /**
     * The App object the current helper was opened with, compared by reference in getInstance.
     */
    private static Context instanceContext;

    private ImDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 共用的数据库；应用对象换了（如测试重新启动应用）时重新打开
     */
    public static synchronized ImDatabase getInstance() {
        Context context = App.getInstance();
        // When App returns a different object, the old helper is closed before a new one is
        // opened, so only one helper stays open.
        if (instance == null || instanceContext != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new ImDatabase(context);
            instanceContext = context;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_CLASSES + " ("
                + "class_id TEXT PRIMARY KEY, class_name TEXT, full_name TEXT, short_name TEXT,"
                + " school_name TEXT, class_avatar TEXT, class_background TEXT, role_id INTEGER,"
                + " user_name TEXT, tags TEXT, contact_hash TEXT, sort_order INTEGER, stu_id TEXT, stu_name TEXT)");
        db.execSQL("CREATE TABLE " + T_USERS + " ("
                + "class_id TEXT NOT NULL, user_id TEXT NOT NULL, user_name TEXT, show_name TEXT,"
                + " avatar TEXT, role_id INTEGER, tags TEXT, name_pinyin TEXT, phone TEXT,"
                + " is_gag INTEGER, chat_switch_on INTEGER, chat_week TEXT, start_chat_time TEXT,"
                + " end_chat_time TEXT, PRIMARY KEY (class_id, user_id))");
        db.execSQL("CREATE TABLE " + T_ROOMS + " ("
                + "class_id TEXT NOT NULL, room_id TEXT NOT NULL, room_name TEXT, user_list TEXT,"
                + " notice TEXT, notify INTEGER, PRIMARY KEY (class_id, room_id))");
        db.execSQL("CREATE TABLE " + T_PLATFORMS + " ("
                + "broad_id TEXT PRIMARY KEY, name TEXT, avatar TEXT, description TEXT,"
                + " is_attention INTEGER, update_time INTEGER)");
        db.execSQL("CREATE TABLE " + T_FAVORITES + " ("
                + "class_id TEXT NOT NULL, user_id TEXT NOT NULL, PRIMARY KEY (class_id, user_id))");
        db.execSQL("CREATE TABLE " + T_MESSAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, conv_id TEXT, msg_from TEXT, msg_to TEXT,"
                + " msg_type INTEGER, content TEXT, msg_time INTEGER, chat_type INTEGER,"
                + " type INTEGER, in_out INTEGER, group_from TEXT, is_read INTEGER)");
        // Matches MessageStore's lookups, which filter on conv_id and sort by msg_time.
        db.execSQL("CREATE INDEX idx_messages_conv ON " + T_MESSAGES + " (conv_id, msg_time)");
        db.execSQL("CREATE TABLE " + T_NOTICES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, conv_id TEXT, notice_type INTEGER,"
                + " msg_from TEXT, msg_to TEXT, title TEXT, content TEXT, avatar TEXT,"
                + " notice_time INTEGER, unread_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and recreated through onCreate; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS " + T_CLASSES);
        db.execSQL("DROP TABLE IF EXISTS " + T_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + T_ROOMS);
        db.execSQL("DROP TABLE IF EXISTS " + T_PLATFORMS);
        db.execSQL("DROP TABLE IF EXISTS " + T_FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + T_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + T_NOTICES);
        onCreate(db);
    }
}
