/*
 * Serializable bean for a class the current user belongs to, holding the user's role, names and
 * child details, plus selection flags for a picker screen. Several getters fill gaps instead of
 * returning null: the full name falls back to school plus class name, the short and display names
 * fall back to class names, and the school name falls back to "". The static border helper does
 * not use any instance and keeps per-user colour slots through UserPrefs.
 */
package com.evlerix.im.model;

import android.text.TextUtils;

import com.evlerix.im.util.UserPrefs;

import java.io.Serializable;

/**
 * 当前用户加入的一个班级，带着当前用户在班里的身份
 */
public class IMClass implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 动态边框颜色的个数 */
    private static final int BORDER_COLOR_COUNT = 8;

    private String classId;
    private String className;
    private String fullName;
    private String shortName;
    private String schoolName;
    private String classAvatar;
    private String classBackground;
    /** 当前用户在班级中的角色：0 家长，其余老师 */
    private int roleId;
    /** 当前用户在班级中的名字 */
    private String userName;
    /** 当前用户在班级中的标签（科目） */
    private String tags;
    /** 通讯录的校验值，服务器据此判断是否需要下发新通讯录 */
    private String contactHashCode;
    /** 家长在班级中的孩子（学号、姓名），改孩子名字时用 */
    private String stuId;
    private String stuName;

    // 选人界面的选择状态
    private boolean selectAll;
    private boolean selectPart;
    private boolean selectAllFalse;
    private boolean selectParent;
    private boolean selectParentPart;
    private boolean selectTeacher;
    private boolean selectTeacherPart;

    public IMClass() {
    }

    /**
     * 动态边框颜色的序号（0..7）。每个用户的每个班级第一次用到时按顺序分配下一种颜色，
     * 保存在颜色配置里，以后固定不变。
     */
    public static int getConfigClassStateBorder(String userId, Object classId) {
        // One key per user and class; classId is an Object, so its toString text is used, and a
        // null gives the text "null".
        String key = userId + "_" + classId;
        int index = UserPrefs.getColorConfigInt(key, -1);
        // A missing entry reads as -1, and a stored value outside 0..7 is treated the same way, so
        // either gets a fresh slot.
        if (index < 0 || index >= BORDER_COLOR_COUNT) {
            String countKey = userId + "_color_count";
            int count = UserPrefs.getColorConfigInt(countKey, 0);
            // Slots go round-robin over the user's counter: the first class gets 0 and the counter
            // becomes 1, the second gets 1, and the ninth gets 8 % 8 = 0 again. The counter only
            // grows; nothing here resets it.
            index = count % BORDER_COLOR_COUNT;
            UserPrefs.putColorConfigInt(key, index);
            UserPrefs.putColorConfigInt(countKey, count + 1);
        }
        return index;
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

    public String getFullName() {
        if (TextUtils.isEmpty(fullName)) {
            // Null parts become empty, so school "S" with class "C" gives "SC", and both null
            // gives "".
            return (schoolName == null ? "" : schoolName) + (className == null ? "" : className);
        }
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        if (TextUtils.isEmpty(shortName)) {
            // Falls back to className, or "" when that is null as well.
            return className == null ? "" : className;
        }
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSchoolName() {
        // Returns "" for null while the field itself stays null.
        return schoolName == null ? "" : schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * 展示用的班级名
     */
    public String getDisplayName() {
        // Prefers className, unlike getFullName, which prefers fullName; only an empty className
        // reaches the school-plus-class fallback.
        if (!TextUtils.isEmpty(className)) {
            return className;
        }
        return getFullName();
    }

    public String getClassAvatar() {
        return classAvatar;
    }

    public void setClassAvatar(String classAvatar) {
        this.classAvatar = classAvatar;
    }

    public String getClassBackground() {
        return classBackground;
    }

    public void setClassBackground(String classBackground) {
        this.classBackground = classBackground;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * Any role other than 0 counts as teacher, including negative or unlisted values.
     */
    public boolean isTeacher() {
        return roleId != 0;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getContactHashCode() {
        return contactHashCode;
    }

    public void setContactHashCode(String contactHashCode) {
        this.contactHashCode = contactHashCode;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelectPart() {
        return selectPart;
    }

    public void setSelectPart(boolean selectPart) {
        this.selectPart = selectPart;
    }

    public boolean isSelectAllFalse() {
        return selectAllFalse;
    }

    public void setSelectAllFalse(boolean selectAllFalse) {
        this.selectAllFalse = selectAllFalse;
    }

    public boolean isSelectParent() {
        return selectParent;
    }

    public void setSelectParent(boolean selectParent) {
        this.selectParent = selectParent;
    }

    public boolean isSelectParentPart() {
        return selectParentPart;
    }

    public void setSelectParentPart(boolean selectParentPart) {
        this.selectParentPart = selectParentPart;
    }

    public boolean isSelectTeacher() {
        return selectTeacher;
    }

    public void setSelectTeacher(boolean selectTeacher) {
        this.selectTeacher = selectTeacher;
    }

    public boolean isSelectTeacherPart() {
        return selectTeacherPart;
    }

    public void setSelectTeacherPart(boolean selectTeacherPart) {
        this.selectTeacherPart = selectTeacherPart;
    }
}
