/*
 * Stores the signed-in user's classes, class members, chat rooms and broadcast senders in the
 * tables of ImDatabase, through static methods only. Lists from the server replace local rows
 * inside one transaction (saveClasses, saveClassUsers), while single rows are written with
 * CONFLICT_REPLACE. Reads build new model objects from cursors and always close the cursors in
 * finally. A per-class map of member names, filled by queryByClassId, lets getUserName skip the
 * database, and it is dropped whenever that class's members are rewritten or deleted. Several
 * public methods only forward to another one.
 */
package com.evlerix.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.base.App;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地的班级数据：班级、班级成员、聊天室和公众号
 */
public class ClassDataManager {

    /** classId -> (userId -> 名字)，queryByClassId 预先读入 */
    private static final HashMap<String, HashMap<String, String>> nameCache =
            new HashMap<String, HashMap<String, String>>();

    /**
     * Both accessors ask ImDatabase's single instance every time; no database handle is kept in
     * this class.
     */
    private static SQLiteDatabase readable() {
        return ImDatabase.getInstance().getReadableDatabase();
    }

    private static SQLiteDatabase writable() {
        return ImDatabase.getInstance().getWritableDatabase();
    }

    // ---------------------------------------------------------------- 班级

    /**
     * 用服务器下发的班级列表替换本地班级（按列表顺序保存）
     */
    public static void saveClasses(ArrayList<IMClass> classes) {
        // The delete and all the inserts share one transaction, so readers never see a
        // half-replaced list. If anything throws, endTransaction runs without
        // setTransactionSuccessful, which rolls back to the old rows.
        SQLiteDatabase db = writable();
        db.beginTransaction();
        try {
            db.delete(ImDatabase.T_CLASSES, null, null);
            // sort_order is the position in the given list, counting from 0, and getClasses reads
            // the classes back in that order. An empty list leaves the table empty.
            int order = 0;
            for (IMClass c : classes) {
                db.insertWithOnConflict(ImDatabase.T_CLASSES, null, classValues(c, order++),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存（新增或更新）一个班级
     */
    public static void saveClass(IMClass imClass) {
        SQLiteDatabase db = writable();
        // A stored class keeps its sort_order. A new class gets the current row count, which
        // places it last when the orders run from 0 to n-1. For example, with three classes stored
        // (orders 0, 1 and 2) it gets 3.
        int order = 0;
        Cursor c = db.rawQuery("SELECT sort_order FROM " + ImDatabase.T_CLASSES + " WHERE class_id = ?",
                new String[]{imClass.getClassId()});
        try {
            if (c.moveToFirst()) {
                order = c.getInt(0);
            } else {
                Cursor max = db.rawQuery("SELECT COUNT(*) FROM " + ImDatabase.T_CLASSES, null);
                try {
                    order = max.moveToFirst() ? max.getInt(0) : 0;
                } finally {
                    max.close();
                }
            }
        } finally {
            // The outer cursor is closed in finally even if the count query throws.
            c.close();
        }
        db.insertWithOnConflict(ImDatabase.T_CLASSES, null, classValues(imClass, order),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 删除一个班级及其成员、聊天室
     */
    public static void deleteClass(String classId) {
        SQLiteDatabase db = writable();
        String[] args = {classId};
        db.delete(ImDatabase.T_CLASSES, "class_id = ?", args);
        db.delete(ImDatabase.T_USERS, "class_id = ?", args);
        db.delete(ImDatabase.T_ROOMS, "class_id = ?", args);
        db.delete(ImDatabase.T_FAVORITES, "class_id = ?", args);
        // The name map of the class is removed with its members, so getUserName cannot return
        // names from a deleted class.
        synchronized (nameCache) {
            nameCache.remove(classId);
        }
    }

    /**
     * The column names here must match the ones readClass reads back.
     */
    private static ContentValues classValues(IMClass c, int order) {
        ContentValues v = new ContentValues();
        v.put("class_id", c.getClassId());
        v.put("class_name", c.getClassName());
        v.put("full_name", c.getFullName());
        v.put("short_name", c.getShortName());
        v.put("school_name", c.getSchoolName());
        v.put("class_avatar", c.getClassAvatar());
        v.put("class_background", c.getClassBackground());
        v.put("role_id", c.getRoleId());
        v.put("user_name", c.getUserName());
        v.put("tags", c.getTags());
        v.put("contact_hash", c.getContactHashCode());
        v.put("sort_order", order);
        v.put("stu_id", c.getStuId());
        v.put("stu_name", c.getStuName());
        return v;
    }

    private static IMClass readClass(Cursor c) {
        IMClass imClass = new IMClass();
        // getColumnIndexOrThrow throws if a column is missing, rather than reading from the wrong
        // index.
        imClass.setClassId(c.getString(c.getColumnIndexOrThrow("class_id")));
        imClass.setClassName(c.getString(c.getColumnIndexOrThrow("class_name")));
        imClass.setFullName(c.getString(c.getColumnIndexOrThrow("full_name")));
        imClass.setShortName(c.getString(c.getColumnIndexOrThrow("short_name")));
        imClass.setSchoolName(c.getString(c.getColumnIndexOrThrow("school_name")));
        imClass.setClassAvatar(c.getString(c.getColumnIndexOrThrow("class_avatar")));
        imClass.setClassBackground(c.getString(c.getColumnIndexOrThrow("class_background")));
        imClass.setRoleId(c.getInt(c.getColumnIndexOrThrow("role_id")));
        imClass.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
        imClass.setTags(c.getString(c.getColumnIndexOrThrow("tags")));
        imClass.setContactHashCode(c.getString(c.getColumnIndexOrThrow("contact_hash")));
        imClass.setStuId(c.getString(c.getColumnIndexOrThrow("stu_id")));
        imClass.setStuName(c.getString(c.getColumnIndexOrThrow("stu_name")));
        return imClass;
    }

    /**
     * 当前用户的全部班级，按服务器给的顺序
     */
    public static ArrayList<IMClass> getClasses() {
        ArrayList<IMClass> list = new ArrayList<IMClass>();
        // A null column list selects every column. Ordering by sort_order restores the order that
        // saveClasses or saveClass stored.
        Cursor c = readable().query(ImDatabase.T_CLASSES, null, null, null, null, null, "sort_order ASC");
        try {
            while (c.moveToNext()) {
                list.add(readClass(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Same result as getClasses: a new list read from the table.
     */
    public static ArrayList<IMClass> getClassList() {
        return getClasses();
    }

    /**
     * App.isTeacher 跟随这些班级：在任一班级中是老师即为老师
     */
    public static void followTeacherRole(ArrayList<IMClass> classes) {
        // The flag starts false, so an empty list makes the user not a teacher. One teacher class
        // among several is enough.
        boolean teacher = false;
        for (IMClass c : classes) {
            teacher |= c.isTeacher();
        }
        App.isTeacher = teacher;
    }

    /**
     * 从服务器取回班级列表并保存；取不到时返回本地的班级
     */
    public static ArrayList<IMClass> loadClasses() {
        try {
            String result = ApiRequester.request(ApiConstants.CLASS_LIST_URL, new HashMap<String, String>());
            JSONObject json = new JSONObject(result);
            // A code other than SUCCESS, a missing data array, a parse error or a failed request
            // all fall through to the stored classes.
            if (ErrorCode.fromResponse(json) == ErrorCode.SUCCESS) {
                JSONArray array = json.optJSONArray("data");
                if (array != null) {
                    ArrayList<IMClass> classes = new ArrayList<IMClass>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        // Entries without a class_id are skipped, so they never produce a class
                        // row without an id.
                        if (item != null && !TextUtils.isEmpty(item.optString("class_id"))) {
                            classes.add(parseClass(item));
                        }
                    }
                    // 通讯录校验值是本地的同步状态，沿用已有的
                    for (IMClass c : classes) {
                        // The old row is read before saveClasses deletes it, which is why this
                        // loop has to come first.
                        IMClass old = getClassById(c.getClassId());
                        // Only an empty server value is replaced; a hash_code sent by the server
                        // wins.
                        if (old != null && TextUtils.isEmpty(c.getContactHashCode())) {
                            c.setContactHashCode(old.getContactHashCode());
                        }
                    }
                    saveClasses(classes);
                    // The teacher flag follows the fresh list only. When the method falls back to
                    // stored classes, App.isTeacher is left as it was.
                    followTeacherRole(classes);
                    return classes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getClasses();
    }

    private static IMClass parseClass(JSONObject item) {
        IMClass c = new IMClass();
        c.setClassId(item.optString("class_id"));
        c.setClassName(item.optString("class_name"));
        c.setFullName(item.optString("full_name"));
        c.setShortName(item.optString("short_name"));
        c.setSchoolName(item.optString("school_name"));
        // avatar_url is preferred and class_avatar is the fallback.
        c.setClassAvatar(item.optString("avatar_url", item.optString("class_avatar")));
        c.setClassBackground(item.optString("background"));
        c.setRoleId(item.optInt("role_id", 0));
        // user_name is preferred and show_name is the fallback.
        c.setUserName(item.optString("user_name", item.optString("show_name")));
        c.setTags(item.optString("tags"));
        // The default is null rather than "", so a missing hash counts as empty in loadClasses and
        // the stored hash is kept.
        c.setContactHashCode(item.optString("hash_code", null));
        c.setStuId(item.optString("stu_id"));
        c.setStuName(item.optString("stu_name"));
        return c;
    }

    /**
     * 按ID取班级，没有时返回 null
     */
    public static IMClass getClassById(String classId) {
        // A null id returns null before any query is made.
        if (classId == null) {
            return null;
        }
        Cursor c = readable().query(ImDatabase.T_CLASSES, null, "class_id = ?", new String[]{classId},
                null, null, null);
        try {
            return c.moveToFirst() ? readClass(c) : null;
        } finally {
            c.close();
        }
    }

    public static IMClass getIMClass(String classId) {
        return getClassById(classId);
    }

    /**
     * 当前用户在班级中的成员信息（名字、标签、角色）。成员表里没有自己时按班级信息生成。
     */
    public static User getClassInfo(String classId) {
        String myId = UserPrefs.getUserId();
        // A stored member row for the current user wins. Only without one is a User built from the
        // account and the class row.
        User me = getUser(classId, myId);
        if (me != null) {
            return me;
        }
        // The class's role and tags are laid over the current account's user. With no stored
        // class, only classId is changed.
        me = UserPrefs.getCurrentUser();
        me.setClassId(classId);
        IMClass imClass = getClassById(classId);
        if (imClass != null) {
            // An empty class user name keeps the account's own name.
            if (!TextUtils.isEmpty(imClass.getUserName())) {
                me.setUserName(imClass.getUserName());
                me.setShowName(imClass.getUserName());
            }
            me.setRoleId(imClass.getRoleId());
            me.setTags(imClass.getTags());
        }
        return me;
    }

    // ---------------------------------------------------------------- 成员

    /**
     * 用服务器下发的成员列表替换班级的本地成员
     */
    public static void saveClassUsers(String classId, ArrayList<User> users) {
        // Every user is stamped with classId before insert, so rows from the list cannot land in
        // another class.
        SQLiteDatabase db = writable();
        db.beginTransaction();
        try {
            db.delete(ImDatabase.T_USERS, "class_id = ?", new String[]{classId});
            for (User user : users) {
                user.setClassId(classId);
                db.insertWithOnConflict(ImDatabase.T_USERS, null, userValues(user),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The name map is dropped after the write, so the next getUserName reads the new rows.
        synchronized (nameCache) {
            nameCache.remove(classId);
        }
    }

    /**
     * 保存服务器下发的班级通讯录和它的校验值
     */
    public static void saveContacts(String classId, ArrayList<User> users, String hashCode) {
        // Members are written first. The hash is stored only afterwards, so if saving the members
        // throws, the old hash stays and the next sync still sees the class as out of date.
        saveClassUsers(classId, users);
        ContentValues v = new ContentValues();
        v.put("contact_hash", hashCode);
        // This updates an existing class row only; an unknown classId changes no row.
        writable().update(ImDatabase.T_CLASSES, v, "class_id = ?", new String[]{classId});
    }

    /**
     * 保存（新增或更新）一个成员
     */
    public static void saveUser(User user) {
        // The member's class loses its name map, so a renamed member is read fresh by getUserName.
        writable().insertWithOnConflict(ImDatabase.T_USERS, null, userValues(user),
                SQLiteDatabase.CONFLICT_REPLACE);
        synchronized (nameCache) {
            nameCache.remove(user.getClassId());
        }
    }

    private static ContentValues userValues(User u) {
        ContentValues v = new ContentValues();
        v.put("class_id", u.getClassId());
        v.put("user_id", u.getUserId());
        v.put("user_name", u.getUserName());
        v.put("show_name", u.getShowName());
        v.put("avatar", u.getAvatar());
        v.put("role_id", u.getRoleId());
        v.put("tags", u.getTags());
        v.put("name_pinyin", u.getNamePinyin());
        v.put("phone", u.getPhone());
        // Booleans are stored as 1 or 0, and readUser turns them back with == 1.
        v.put("is_gag", u.isGag() ? 1 : 0);
        v.put("chat_switch_on", u.isChatSwitchOn() ? 1 : 0);
        v.put("chat_week", u.getChatWeek());
        v.put("start_chat_time", u.getStartChatTime());
        v.put("end_chat_time", u.getEndChatTime());
        return v;
    }

    private static User readUser(Cursor c) {
        User u = new User();
        u.setClassId(c.getString(c.getColumnIndexOrThrow("class_id")));
        u.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
        u.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
        u.setShowName(c.getString(c.getColumnIndexOrThrow("show_name")));
        u.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
        u.setRoleId(c.getInt(c.getColumnIndexOrThrow("role_id")));
        u.setTags(c.getString(c.getColumnIndexOrThrow("tags")));
        u.setNamePinyin(c.getString(c.getColumnIndexOrThrow("name_pinyin")));
        u.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
        u.setGag(c.getInt(c.getColumnIndexOrThrow("is_gag")) == 1);
        u.setChatSwitchOn(c.getInt(c.getColumnIndexOrThrow("chat_switch_on")) == 1);
        u.setChatWeek(c.getString(c.getColumnIndexOrThrow("chat_week")));
        u.setStartChatTime(c.getString(c.getColumnIndexOrThrow("start_chat_time")));
        u.setEndChatTime(c.getString(c.getColumnIndexOrThrow("end_chat_time")));
        return u;
    }

    /**
     * All member reads go through this method. Values are always passed as bound arguments, never
     * joined into the SQL text.
     */
    private static ArrayList<User> queryUsers(String selection, String[] args) {
        ArrayList<User> list = new ArrayList<User>();
        // Members are ordered by name_pinyin, with ASCII letters compared case-insensitively, so
        // lists come out alphabetically by pinyin.
        Cursor c = readable().query(ImDatabase.T_USERS, null, selection, args, null, null,
                "name_pinyin COLLATE NOCASE ASC");
        try {
            while (c.moveToNext()) {
                list.add(readUser(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 班级的全部成员，按名字拼音排序；每次返回新的对象
     */
    public static ArrayList<User> getClassUsers(Object classId) {
        // The id goes through String.valueOf, so a number and its string form select the same
        // rows, and a null id becomes the text "null".
        return queryUsers("class_id = ?", new String[]{String.valueOf(classId)});
    }

    /**
     * Same result as getClassUsers.
     */
    public static ArrayList<User> getClassMembers(Object classId) {
        return getClassUsers(classId);
    }

    /**
     * Same result as getClassUsers.
     */
    public static ArrayList<User> loadClassUsers(Object classId) {
        return getClassUsers(classId);
    }

    /**
     * 老师在本班之外还能联系的老师：其他班级的老师（去掉本班已有的和自己）
     */
    public static Collection<User> getTeacherContacts(Object classId) {
        String id = String.valueOf(classId);
        // known holds the current user and every member of this class; none of them is ever
        // returned.
        HashSet<String> known = new HashSet<String>();
        known.add(UserPrefs.getUserId());
        for (User u : getClassUsers(id)) {
            known.add(u.getUserId());
        }
        LinkedHashMap<String, User> teachers = new LinkedHashMap<String, User>();
        // These are rows with a non-zero role_id from other classes, in pinyin order. A teacher
        // who is in several classes is returned once, from the first row. For example, teacher T
        // in classes B and C but not A appears once for class A, and not at all for class B, where
        // T is already known.
        for (User u : queryUsers("class_id <> ? AND role_id <> 0", new String[]{id})) {
            if (!known.contains(u.getUserId()) && !teachers.containsKey(u.getUserId())) {
                teachers.put(u.getUserId(), u);
            }
        }
        // The result is a new list of the map's values, in insertion order, which is pinyin order.
        return new ArrayList<User>(teachers.values());
    }

    /**
     * 班级中的一个成员，没有时返回 null
     */
    public static User getUser(String classId, String userId) {
        ArrayList<User> users = queryUsers("class_id = ? AND user_id = ?",
                new String[]{String.valueOf(classId), String.valueOf(userId)});
        // Only the first match is returned, in the order queryUsers sorts.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Object forms for callers that hold numeric ids; both values go through String.valueOf.
     */
    public static User findUser(Object classId, Object userId) {
        return getUser(String.valueOf(classId), String.valueOf(userId));
    }

    /**
     * 成员的名字；不认识的成员为空字符串
     */
    public static String getUserName(String classId, String userId) {
        // Only the map lookup is locked. The database fallback runs outside the lock and does not
        // add to the map.
        synchronized (nameCache) {
            HashMap<String, String> names = nameCache.get(classId);
            // containsKey tells a cached member apart from an unknown one; cached names are never
            // null.
            if (names != null && names.containsKey(userId)) {
                return names.get(userId);
            }
        }
        User user = getUser(classId, userId);
        if (user == null) {
            return "";
        }
        String name = user.getUserName();
        // The order is user_name, then show_name, then "", which is the order queryByClassId uses,
        // so cached and uncached answers agree.
        if (TextUtils.isEmpty(name)) {
            name = user.getShowName();
        }
        return name == null ? "" : name;
    }

    /**
     * 把班级成员的名字读入内存，之后 getUserName 不再逐个查库
     */
    public static void queryByClassId(String classId) {
        // The map is built outside the lock and put in whole, so readers never see a half-filled
        // map.
        HashMap<String, String> names = new HashMap<String, String>();
        for (User user : getClassUsers(classId)) {
            String name = user.getUserName();
            if (TextUtils.isEmpty(name)) {
                name = user.getShowName();
            }
            // A missing name is stored as "", never null.
            names.put(user.getUserId(), name == null ? "" : name);
        }
        synchronized (nameCache) {
            nameCache.put(classId, names);
        }
    }

    /**
     * 设置成员是否被禁言
     */
    public static void setUserGag(String classId, String userId, boolean isGag) {
        // Only an existing member row is updated; an unknown member is not created.
        ContentValues v = new ContentValues();
        v.put("is_gag", isGag ? 1 : 0);
        writable().update(ImDatabase.T_USERS, v, "class_id = ? AND user_id = ?",
                new String[]{classId, userId});
    }

    // ---------------------------------------------------------------- 聊天室

    public static void saveChatRoom(ChatRoom room) {
        ContentValues v = new ContentValues();
        v.put("class_id", room.getClassId());
        v.put("room_id", room.getRoomId());
        v.put("room_name", room.getRoomName());
        v.put("user_list", room.getUserList());
        v.put("notice", room.getNotice());
        // notify is stored as 1 or 0, and getChatRoom reads it back with == 1.
        v.put("notify", room.isNotify() ? 1 : 0);
        writable().insertWithOnConflict(ImDatabase.T_ROOMS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateRoom(ChatRoom room) {
        // Same as saveChatRoom.
        saveChatRoom(room);
    }

    public static void deleteChatRoom(String classId, String roomId) {
        writable().delete(ImDatabase.T_ROOMS, "class_id = ? AND room_id = ?", new String[]{classId, roomId});
    }

    /**
     * 聊天室，没有时返回 null。班级群（roomId "0"）没有保存时按班级生成，成员为全班。
     */
    public static ChatRoom getChatRoom(Object classId, Object roomId) {
        // Both ids go through String.valueOf, so numeric ids and the String overload below reach
        // the same query.
        String cid = String.valueOf(classId);
        String rid = String.valueOf(roomId);
        Cursor c = readable().query(ImDatabase.T_ROOMS, null, "class_id = ? AND room_id = ?",
                new String[]{cid, rid}, null, null, null);
        try {
            if (c.moveToFirst()) {
                ChatRoom room = new ChatRoom();
                room.setClassId(c.getString(c.getColumnIndexOrThrow("class_id")));
                room.setRoomId(c.getString(c.getColumnIndexOrThrow("room_id")));
                room.setRoomName(c.getString(c.getColumnIndexOrThrow("room_name")));
                room.setUserList(c.getString(c.getColumnIndexOrThrow("user_list")));
                room.setNotice(c.getString(c.getColumnIndexOrThrow("notice")));
                room.setNotify(c.getInt(c.getColumnIndexOrThrow("notify")) == 1);
                return room;
            }
        } finally {
            c.close();
        }
        // This fallback applies to room "0" only. It builds a room from the stored class and names
        // it after the class, with no user list or notice. Any other unknown room gives null.
        if ("0".equals(rid)) {
            IMClass imClass = getClassById(cid);
            if (imClass != null) {
                ChatRoom room = new ChatRoom();
                room.setClassId(cid);
                room.setRoomId(rid);
                room.setRoomName(imClass.getClassName());
                return room;
            }
        }
        return null;
    }

    public static ChatRoom getChatRoom(String classId, String roomId) {
        // The casts select the Object overload; without them this method would call itself.
        return getChatRoom((Object) classId, (Object) roomId);
    }

    /**
     * 聊天室名字；班级群用班级名，未知时为空字符串
     */
    public static String getChatRoomName(String classId, String roomId) {
        // The room is either a stored row or the one built for room "0". An empty stored name also
        // falls back to the class name when the room is "0".
        ChatRoom room = getChatRoom(classId, roomId);
        if (room != null && !TextUtils.isEmpty(room.getRoomName())) {
            return room.getRoomName();
        }
        IMClass imClass = getClassById(classId);
        if ("0".equals(roomId) && imClass != null) {
            return imClass.getClassName();
        }
        return "";
    }

    // ---------------------------------------------------------------- 公众号

    public static void savePlatform(BroadUser platform) {
        ContentValues v = new ContentValues();
        v.put("broad_id", platform.getBroadId());
        v.put("name", platform.getName());
        v.put("avatar", platform.getAvatar());
        v.put("description", platform.getDescription());
        v.put("is_attention", platform.getIsAttention());
        // An update time of zero or less becomes the current time.
        v.put("update_time", platform.getUpdateTime() > 0 ? platform.getUpdateTime() : System.currentTimeMillis());
        writable().insertWithOnConflict(ImDatabase.T_PLATFORMS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 本地保存的公众号，没有时返回 null
     */
    public static BroadUser getPlatform(String broadId) {
        // String.valueOf turns a null id into the text "null" instead of failing when the argument
        // is bound.
        Cursor c = readable().query(ImDatabase.T_PLATFORMS, null, "broad_id = ?",
                new String[]{String.valueOf(broadId)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                BroadUser user = new BroadUser();
                user.setBroadId(c.getString(c.getColumnIndexOrThrow("broad_id")));
                user.setName(c.getString(c.getColumnIndexOrThrow("name")));
                user.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
                user.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                user.setIsAttention(c.getInt(c.getColumnIndexOrThrow("is_attention")));
                user.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
                return user;
            }
        } finally {
            c.close();
        }
        return null;
    }

    public static void deletePlatform(String broadId) {
        writable().delete(ImDatabase.T_PLATFORMS, "broad_id = ?", new String[]{String.valueOf(broadId)});
    }

    /**
     * 广播消息的发送者。本地没有或要求刷新时从服务器取回并保存；取不到时用本地的，本地也没有时只有 id。
     */
    public static BroadUser getBroadUser(String broadId, boolean refresh) {
        BroadUser local = getPlatform(broadId);
        // The server is asked when nothing is stored or a refresh is requested. A failed fetch
        // (null) falls back to the stored row.
        if (local == null || refresh) {
            BroadUser remote = ChatRoomFetcher.fetchPlatformUser(broadId);
            if (remote != null) {
                // The fetched copy takes the requested id when it has none, so the saved row can
                // be found again by broadId.
                if (TextUtils.isEmpty(remote.getBroadId())) {
                    remote.setBroadId(broadId);
                }
                // The fetched copy is stamped with the fetch time before saving.
                remote.setUpdateTime(System.currentTimeMillis());
                savePlatform(remote);
                return remote;
            }
        }
        // When the sender is neither stored nor fetched, a BroadUser with only the id is returned.
        // It is not saved, so the next call asks the server again.
        if (local == null) {
            local = new BroadUser();
            local.setBroadId(broadId);
        }
        return local;
    }

    // ---------------------------------------------------------------- 清除

    /**
     * 删除全部班级数据（注销、清除缓存时）
     */
    public static void clearAll() {
        // Clears every table this class writes, including favorites, and then the name map.
        SQLiteDatabase db = writable();
        db.delete(ImDatabase.T_CLASSES, null, null);
        db.delete(ImDatabase.T_USERS, null, null);
        db.delete(ImDatabase.T_ROOMS, null, null);
        db.delete(ImDatabase.T_PLATFORMS, null, null);
        db.delete(ImDatabase.T_FAVORITES, null, null);
        synchronized (nameCache) {
            nameCache.clear();
        }
    }

    /**
     * Same as clearAll.
     */
    public static void deleteAll() {
        clearAll();
    }
}
