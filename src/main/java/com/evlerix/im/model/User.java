/*
 * Represents one class member, teacher or parent, with profile data, a favourite flag and a gag
 * flag, the teacher's allowed chat days and hours, and list-screen state. getShowName and
 * getNamePinyin derive display values from the names, and the pinyin stays cached until
 * setUserName clears it. isInTeacherChatTime combines the role, the switch, the week list and the
 * start and end times to decide whether chatting is allowed now.
 */
package com.evlerix.im.model;

import android.text.TextUtils;

import com.evlerix.im.util.ImageSizeUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 班级成员（老师或家长），同一个用户在不同班级各有一条
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String classId;
    private String userName;
    private String showName;
    private String avatar;
    /** 0 是家长，其余是老师 */
    private int roleId;
    /** 老师所教科目等标签 */
    private String tags;
    private String namePinyin;
    private String phone;
    private boolean fav;
    private boolean gag;
    /** 老师是否开启了聊天时间限制 */
    private boolean chatSwitchOn;
    /** 允许聊天的星期，如 "1:3:5"（0 或 7 为星期日） */
    private String chatWeek;
    /** 允许聊天的开始、结束时间，如 "08:00" */
    private String startChatTime;
    private String endChatTime;

    // 界面状态
    private boolean selected;
    private boolean bottom;
    /**
     * Starts true; only setOnTeacherOnline changes it.
     */
    private boolean onTeacherOnline = true;

    public User() {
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Clears the cached pinyin so getNamePinyin recomputes it from the new name.
        this.namePinyin = null;
    }

    /**
     * 显示名，未设置时用用户名
     */
    public String getShowName() {
        if (TextUtils.isEmpty(showName)) {
            return userName;
        }
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public boolean isTeacher() {
        return roleId != 0;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * 用户名的拼音，用于排序和字母索引
     */
    public String getNamePinyin() {
        // Computed once and cached, from the user name, or from the show name when the user name
        // is empty. An empty name or a null result is stored as the empty string, so the next call
        // does not compute it again.
        if (namePinyin == null) {
            String name = getUserName();
            if (TextUtils.isEmpty(name)) {
                name = getShowName();
            }
            String pinyin = TextUtils.isEmpty(name) ? "" : ImageSizeUtils.toPinyin(name);
            namePinyin = pinyin == null ? "" : pinyin;
        }
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean isGag() {
        return gag;
    }

    public void setGag(boolean gag) {
        this.gag = gag;
    }

    public boolean isChatSwitchOn() {
        return chatSwitchOn;
    }

    public void setChatSwitchOn(boolean chatSwitchOn) {
        this.chatSwitchOn = chatSwitchOn;
    }

    public String getChatWeek() {
        return chatWeek;
    }

    public void setChatWeek(String chatWeek) {
        this.chatWeek = chatWeek;
    }

    public String getStartChatTime() {
        return startChatTime;
    }

    public void setStartChatTime(String startChatTime) {
        this.startChatTime = startChatTime;
    }

    public String getEndChatTime() {
        return endChatTime;
    }

    public void setEndChatTime(String endChatTime) {
        this.endChatTime = endChatTime;
    }

    /**
     * 老师现在是否在允许家长聊天的时间内。家长、未开启限制的老师总是 true。
     */
    public boolean isInTeacherChatTime() {
        return isInTeacherChatTime(Calendar.getInstance());
    }

    /**
     * Package-private so that a given Calendar can be passed in place of the current time.
     */
    boolean isInTeacherChatTime(Calendar now) {
        if (!isTeacher() || !chatSwitchOn) {
            return true;
        }
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this gives 0 to 6. Each listed day is
        // taken modulo 7, which makes both 7 and 0 Sunday. For "1:3:5" on a Wednesday, DAY_OF_WEEK
        // is 4, weekday is 3, and the day is allowed.
        int weekday = now.get(Calendar.DAY_OF_WEEK) - 1; // 0 = 星期日
        boolean dayAllowed = false;
        // An empty week list allows no day, so a teacher with the switch on and no days set is
        // never in chat time; blank or non-numeric entries are skipped.
        if (!TextUtils.isEmpty(chatWeek)) {
            for (String day : chatWeek.split(":")) {
                String d = day.trim();
                if (d.length() == 0) {
                    continue;
                }
                int value;
                try {
                    value = Integer.parseInt(d) % 7;
                } catch (NumberFormatException e) {
                    continue;
                }
                if (value == weekday) {
                    dayAllowed = true;
                    break;
                }
            }
        }
        if (!dayAllowed) {
            return false;
        }
        // A missing or unreadable start means midnight and a missing end means 24:00, so with only
        // days set the whole day is allowed.
        int start = toMinutes(startChatTime, 0);
        int end = toMinutes(endChatTime, 24 * 60);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Both bounds are inclusive: with 08:00 to 17:00, start is 480 and end is 1020, so 17:00
        // itself is still allowed. Otherwise the range wraps past midnight, so 22:00 to 06:00
        // accepts 23:30 because 1410 is at least 1320.
        if (start <= end) {
            return minutes >= start && minutes <= end;
        }
        // 跨越午夜，如 22:00 - 06:00
        return minutes >= start || minutes <= end;
    }

    /**
     * "08:30" gives 510 and "8" gives 480; if either part is not a number, the default is
     * returned.
     */
    private static int toMinutes(String time, int def) {
        if (TextUtils.isEmpty(time)) {
            return def;
        }
        String[] parts = time.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isOnTeacherOnline() {
        return onTeacherOnline;
    }

    public void setOnTeacherOnline(boolean onTeacherOnline) {
        this.onTeacherOnline = onTeacherOnline;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }
}
