/*
 * Answers questions about a class's members by reading ClassDataManager, and keeps a per-class
 * list of favorite contacts in the ImDatabase favorites table. Several methods forward to the same
 * lookup, with the id turned into a string. Teachers and parents are split from one member list by
 * isTeacher(), so every member lands in exactly one of the two lists.
 */
package com.evlerix.im.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ImDatabase;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.model.UserFav;

import java.util.ArrayList;

/**
 * 班级成员的查询：老师、家长、当前用户在班中的身份，以及常用联系人
 */
public class ClassMemberRepository {

    public static IMClass findClass(Object classId) {
        // String.valueOf turns a null id into the text "null" rather than throwing.
        return ClassDataManager.getClassById(String.valueOf(classId));
    }

    /**
     * 当前用户在班级中的成员信息
     */
    public static User getCurrentMember(String classId) {
        return ClassDataManager.getClassInfo(classId);
    }

    public static User getCurrentUser(Object classId) {
        return ClassDataManager.getClassInfo(String.valueOf(classId));
    }

    public static User getMyMember(Object classId) {
        return ClassDataManager.getClassInfo(String.valueOf(classId));
    }

    /**
     * 班级中的成员，没有时返回 null
     */
    public static User getMember(String classId, String userId) {
        return ClassDataManager.getUser(classId, userId);
    }

    /**
     * 班级中的老师（roleId 不为 0）
     */
    public static ArrayList<User> getTeachers(Object classId) {
        // A new list on every call; changing it does not change the member source it was filled
        // from.
        ArrayList<User> teachers = new ArrayList<User>();
        for (User user : ClassDataManager.getClassUsers(classId)) {
            if (user.isTeacher()) {
                teachers.add(user);
            }
        }
        return teachers;
    }

    public static ArrayList<User> getTeachersOfClass(Object classId) {
        return getTeachers(classId);
    }

    /**
     * 班级中的家长（roleId 为 0）
     */
    public static ArrayList<User> getParents(Object classId) {
        ArrayList<User> parents = new ArrayList<User>();
        for (User user : ClassDataManager.getClassUsers(classId)) {
            if (!user.isTeacher()) {
                parents.add(user);
            }
        }
        return parents;
    }

    public static ArrayList<User> getParentsOfClass(Object classId) {
        return getParents(classId);
    }

    /**
     * 班级的常用联系人
     */
    public static ArrayList<UserFav> getFavorites(Object classId) {
        ArrayList<UserFav> favs = new ArrayList<UserFav>();
        // Only the two projected columns are read, by index: 0 is class_id, 1 is user_id.
        Cursor c = ImDatabase.getInstance().getReadableDatabase().query(ImDatabase.T_FAVORITES,
                new String[]{"class_id", "user_id"}, "class_id = ?", new String[]{String.valueOf(classId)},
                null, null, null);
        try {
            while (c.moveToNext()) {
                favs.add(new UserFav(c.getString(0), c.getString(1)));
            }
        } finally {
            // The cursor is closed even if building a UserFav throws.
            c.close();
        }
        return favs;
    }

    public static void addFavorite(String classId, String userId) {
        ContentValues v = new ContentValues();
        v.put("class_id", classId);
        v.put("user_id", userId);
        // CONFLICT_REPLACE: if the table's constraints reject the row as a duplicate, the old row
        // is replaced instead of the insert failing, so adding twice is not an error.
        ImDatabase.getInstance().getWritableDatabase().insertWithOnConflict(ImDatabase.T_FAVORITES, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void removeFavorite(String classId, String userId) {
        // Deletes every matching row; nothing happens if none matches.
        ImDatabase.getInstance().getWritableDatabase().delete(ImDatabase.T_FAVORITES,
                "class_id = ? AND user_id = ?", new String[]{classId, userId});
    }
}
