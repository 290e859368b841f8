/*
 * Keeps the logged-in user's data and app settings in the private SharedPreferences file
 * PREFS_NAME, with per-field getters and setters built on generic get and put helpers.
 * saveLoginInfo writes the session in one commit, isLoggedIn reads the flag, and clearLoginData
 * removes the session and per-user fields. Values for class-state colors live in a separate file
 * so they can be wiped on their own. Every write uses commit, which writes on the calling thread.
 * Missing values fall back to "", false, "0" for the user id, or 1 for the discover time fields.
 */
package com.evlerix.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlerix.im.base.App;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.BasePreferences;

import java.io.File;

/**
 * User Info
 */
public class UserPrefs extends BasePreferences {

    /**
     * Keys in the PREFS_NAME file. clearLoginData removes many of them, but the notification,
     * sound, online and guide flags stay.
     */
    public static final String PHONE_SHOW_KEY = "user_phone_show";
    public static final String SCORE_KEY = "user_score";
    public static final String COIN_KEY = "user_coin";
    public static final String SUN_KEY = "user_sun";//太阳
    public static final String MOON_KEY = "user_moon";//月亮
    public static final String STAR_KEY = "user_star";//星星
    public static final String DISCOVER_DAY_KEY = "discover_day";
    public static final String DISCOVER_HOUR_KEY = "discover_hour";
    public static final String DISCOVER_MINUTE_KEY = "discover_minute";
    public static final String READ_DISCOVER_KEY = "is_read_discover";
    public static final String ONLINE_KEY = "is_online";//在线
    public static final String MESSAGE_NOTIFY_KEY = "is_message_notify";
    public static final String MESSAGE_SHOW_DETAIL_KEY = "is_message_show_detail";
    public static final String SOUND_ON_KEY = "is_sound_on";
    public static final String VIBRATE_ON_KEY = "is_vibrate_on";
    public static final String NOTICE_ON_KEY = "is_notice_on";//通知消息
    public static final String EMN_NOTICE_ON_KEY = "is_emnnotice_on";//紧急通知消息
    public static final String MARK_ON_KEY = "is_mark_on";
    public static final String JOB_ON_KEY = "is_job_on";//家庭作业
    public static final String REMIND_ON_KEY = "is_remind_on";//考试提醒
    public static final String DYNAMIC_GUIDE_KEY = "dynamic_guide";//最新动态引导
    public static final String RECENT_GUIDE_KEY = "recent_guide";//最近联系人引导
    public static final String CLASS_GUIDE_KEY = "class_guide";//班级成员引导
    public static final String TEACHER_WEEK_KEY = "teacher_week";//老师做自己的事情-一周的时间
    public static final String TEACHER_START_TIME_KEY = "teacher_start_time";//老师做自己的事情-一天的开始时间
    public static final String TEACHER_END_TIME_KEY = "teacher_end_time";//老师做自己的事情-一天的结束时间
    public static final String TEACHER_ALLOW_CHAT_KEY = "is_teacher_allowchat";//老师做自己的事情状态时间内是否允许聊天

    /**
     * getCurrentUser reads NICK_NAME_KEY and AVATAR_URL_KEY, not these keys.
     */
    public static final String AVATAR_KEY = "avatar";
    public static final String USERNAME_KEY = "username";
    public static final String NICKNAME_KEY = "nickname";
    public static final String PHONE_NUMBER_KEY = "phone";//电话号码

    public static final String UPDATE_STUDENT_NAME_KEY = "update_student_name";
    public static final String FINDLIST_JSON_KEY = "findlist_json";//json字段值
    public static final String FINDLIST_JSON_MD5_KEY = "findlist_json_md5";//jsonMD5值
    /**
     * Private key, reached only through setDiscoverMouth and getDiscoverMouth, and removed in
     * clearLoginData.
     */
    private static final String DISCOVER_MOUTH_KEY = "discover_mouth";


    /**
     * Opened with MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "user_info";
    // 班级状态颜色配置项单独存放的配置文件
    public static final String COLOR_CONFIG_PREFS = "class_state_color_config";

    // 联系人强制同步
    public static final String CONTACTS_SYNC_FORCE_KEY = "contacts_need_sync_force";
    // 最新家长状态的key格式
    public static final String PARENT_STATE_KEY_FORMAT = "newest_parent_state_key%s";

    /**
     * 消息分割
     */
    public static final String MSG_SEPARATOR = "@-MSG-@";

    /**
     * 登录
     */
    public static final String LOGIN_KEY = "is_user_login";
    /**
     * getAccessToken reads this key, and ApiRequester sends its value as access_token while the
     * login flag is set.
     */
    public static final String TOKEN_KEY = "access_token";
    public static final String USER_ID_KEY = "user_id";
    public static final String PHONE_KEY = "user_phone";
    /**
     * Stored as an int through putInt, not as a boolean.
     */
    public static final String FIRST_LOGIN_KEY = "is_first_login";//第一次登陆
    public static final String NICK_NAME_KEY = "nick_name";
    public static final String USER_NAME_KEY = "user_name";
    public static final String AVATAR_URL_KEY = "avatar_url";

    /**
     * 头像缩略图参数
     */
    public static final String AVATAR_THUMB_PARAMS = "imageView2/1/w/100/h/100";

    // 登录后保存用户相关信息
    public static void saveLoginInfo(String userId, String phone, String token, int isFirstLogin) {
        // All five values go through one editor and one commit, so they are saved together. The
        // phone written here is not removed by clearLoginData.
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(LOGIN_KEY, true)
                .putString(USER_ID_KEY, userId)
                .putString(PHONE_KEY, phone)
                .putString(TOKEN_KEY, token)
                .putInt(FIRST_LOGIN_KEY, isFirstLogin)
                .commit();
    }

    public static void setUserPhone(String phone) {
        putStringPref(PHONE_KEY, phone);
    }

    public static void setNickName(String nickName) {
        putStringPref(NICK_NAME_KEY, nickName);
    }

    /**
     * Saves the nickname and avatar URL in one commit; getCurrentUser reads both back.
     */
    public static void saveNickAndAvatar(String nickName, String avatarUrl) {
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NICK_NAME_KEY, nickName)
                .putString(AVATAR_URL_KEY, avatarUrl)
                .commit();
    }

    // 清除登录相关的用户信息
    public static void clearLoginData() {
        // After this, isLoggedIn is false, getUserId returns "0" and the discover getters return
        // 1. The phone number, notification flags, guide flags, profile keys and the found-list
        // cache are kept.
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(LOGIN_KEY)
                .remove(USER_ID_KEY)
                .remove(TOKEN_KEY)
                .remove(NICK_NAME_KEY)
                .remove(AVATAR_URL_KEY)
                .remove(PHONE_SHOW_KEY)
                .remove(COIN_KEY)
                .remove(SCORE_KEY)
                .remove(SUN_KEY)
                .remove(MOON_KEY)
                .remove(STAR_KEY)
                .remove(FIRST_LOGIN_KEY)
                .remove(DISCOVER_DAY_KEY)
                .remove(DISCOVER_MOUTH_KEY)
                .remove(DISCOVER_HOUR_KEY)
                .remove(DISCOVER_MINUTE_KEY)
                .remove(READ_DISCOVER_KEY)
                .remove(TEACHER_START_TIME_KEY)
                .remove(TEACHER_END_TIME_KEY)
                .remove(TEACHER_WEEK_KEY)
                .remove(TEACHER_ALLOW_CHAT_KEY)
                .commit();
    }

    /**
     * Every field falls back to "" when unset, and the nickname fills both the show name and the
     * user name.
     */
    public static User getCurrentUser() {
        User user = new User();
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userId = myAccount.getString(USER_ID_KEY, "");
        String nickName = myAccount.getString(NICK_NAME_KEY, "");
        String avatar = myAccount.getString(AVATAR_URL_KEY, "");

        user.setUserId(userId);
        user.setShowName(nickName);
        user.setUserName(nickName);
        user.setAvatar(avatar);

        return user;
    }

    public static String getUserPhone() {
        return getStringPref(PHONE_KEY);
    }

    public static String getNickName() {
        return getStringPref(NICK_NAME_KEY);
    }

    /**
     * "0" stands for no stored id, and buildUserScopedKey and getUserScope use that value too.
     */
    public static String getUserId() {
        return getStringPrefOrDefault(USER_ID_KEY, "0");
    }

    public static String getAccessToken() {
        return getStringPref(TOKEN_KEY);
    }

    public static void setAccessToken(String token) {
        putStringPref(TOKEN_KEY, token);
    }

    /**
     * Reads false when the flag was never set or has been removed.
     */
    public static boolean isLoggedIn() {
        return getBooleanPref(LOGIN_KEY);
    }

    public static void markLoggedIn() {
        putBooleanPref(LOGIN_KEY, true);
    }

    /**
     * Only the flag is removed, so getUserId and getAccessToken still return the stored values.
     */
    public static void clearLoginFlag() {
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(LOGIN_KEY)
                .commit();
    }

    /**
     * 设置老师自己的时间
     */
    public static void setTeacherWeek(String week) {
        // The week value is stored as an opaque string; it reads back as "" when unset and is
        // removed by clearLoginData.
        putStringPref(TEACHER_WEEK_KEY, week);
    }

    /**
     * 获取老师自己的时间
     */
    public static String getTeacherWeek() {
        return getStringPref(TEACHER_WEEK_KEY);
    }

    /**
     * 设置老师自己的开始时间
     */
    public static void setTeacherStartTime(String startTime) {
        putStringPref(TEACHER_START_TIME_KEY, startTime);
    }

    /**
     * 获取老师自己的开始时间
     */
    public static String getTeacherStartTime() {
        return getStringPref(TEACHER_START_TIME_KEY);
    }

    /**
     * 设置老师自己的结束时间
     */
    public static void setTeacherEndTime(String endTime) {
        putStringPref(TEACHER_END_TIME_KEY, endTime);
    }

    /**
     * 获取老师自己的结束时间
     */
    public static String getTeacherEndTime() {
        return getStringPref(TEACHER_END_TIME_KEY);
    }

    /**
     * 设置是不是允许老师和个人聊天
     */
    public static void setTeacherAllowChat(boolean isAllowChat) {
        putBooleanPref(TEACHER_ALLOW_CHAT_KEY, isAllowChat);
    }

    /**
     * 获取是不是允许老师和个人聊天
     */
    public static boolean isTeacherAllowChat() {
        return getBooleanPref(TEACHER_ALLOW_CHAT_KEY);
    }


    /**
     * 设置发现-月
     */
    public static void setDiscoverMouth(int mouth) {
        putIntPref(DISCOVER_MOUTH_KEY, mouth);
    }

    /**
     * 获取发现-月
     */
    public static int getDiscoverMouth() {
        // Returns 1 when unset, as do the other discover time getters.
        return getIntPrefOrOne(DISCOVER_MOUTH_KEY);
    }

    /**
     * 设置发现-day
     */
    public static void setDiscoverDay(int day) {
        putIntPref(DISCOVER_DAY_KEY, day);
    }

    /**
     * 获取发现-day
     */
    public static int getDiscoverDay() {
        return getIntPrefOrOne(DISCOVER_DAY_KEY);
    }

    /**
     * 设置发现-hour
     */
    public static void setDiscoverHour(int hour) {
        putIntPref(DISCOVER_HOUR_KEY, hour);
    }

    /**
     * 获取发现-hour
     */
    public static int getDiscoverHour() {
        return getIntPrefOrOne(DISCOVER_HOUR_KEY);
    }


    /**
     * 设置发现-分钟
     */
    public static void setDiscoverMinute(int minute) {
        putIntPref(DISCOVER_MINUTE_KEY, minute);
    }

    /**
     * 获取发现-分钟
     */
    public static int getDiscoverMinute() {
        return getIntPrefOrOne(DISCOVER_MINUTE_KEY);
    }

    /**
     * 保存已读发现标志位
     */
    public static void setReadDiscover(boolean read) {
        // This flag is cleared by clearLoginData, so it reads false again afterwards.
        putBooleanPref(READ_DISCOVER_KEY, read);
    }

    /**
     * 获取已读发现标志位
     */
    public static boolean isReadDiscover() {
        return getBooleanPref(READ_DISCOVER_KEY);
    }

    /**
     * For example, prefix "draft", user id "42" and domain "im" give "draft_42@im". Before login
     * the id part is "0".
     */
    public static String buildUserScopedKey(String prefix) {
        return prefix + "_" + getUserId() + "@" + ConnectionManager.getDomain();

    }

    /**
     * The same text as buildUserScopedKey without the prefix and underscore, for example "42@im".
     */
    public static String getUserScope() {
        return getUserId() + "@" + ConnectionManager.getDomain();
    }

    /**
     * Gives "" both for a missing key and for a stored empty string, so callers cannot tell them
     * apart.
     */
    public static String getStringPref(String key) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myAccount.getString(key, "");
    }

    /**
     * Unlike getStringPref, the caller chooses the fallback used when the key is absent.
     */
    public static String getStringPrefOrDefault(String key, String def) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myAccount.getString(key, def);
    }

    public static int getIntPref(String key, int def) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myAccount.getInt(key, def);
    }


    /**
     * Each call opens the file and commits a single key. For several fields, one editor as in
     * saveLoginInfo saves them all in one write.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountEditor = myAccount.edit();
        accountEditor.putString(key, value);
        accountEditor.commit();
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountEditor = myAccount.edit();
        accountEditor.putInt(key, value);
        accountEditor.commit();
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountEditor = myAccount.edit();
        accountEditor.putBoolean(key, value);
        accountEditor.commit();
    }

    /**
     * Fallback is 1, not 0; the discover time getters depend on this.
     */
    public static int getIntPrefOrOne(String key) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myAccount.getInt(key, 1);
    }

    /**
     * Missing keys read false, so every boolean setting starts off unless it is written.
     */
    public static boolean getBooleanPref(String key) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myAccount.getBoolean(key, false);
    }

    // 班级状态颜色配置的偏好设置
    public static void putColorConfigInt(String key, int value) {
        // Writes to COLOR_CONFIG_PREFS, so clearLoginData never touches these values.
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(COLOR_CONFIG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountEditor = myAccount.edit();
        accountEditor.putInt(key, value);
        accountEditor.commit();
    }

    // 班级状态颜色配置的偏好设置
    public static int getColorConfigInt(String key, int def) {
        SharedPreferences myAccount = App.getInstance().getSharedPreferences(COLOR_CONFIG_PREFS, Context.MODE_PRIVATE);
        return myAccount.getInt(key, def);
    }

    // 彻底删除颜色配置文件
    public static void deleteColorConfigFile() {
        // Clears the values held in memory, then deletes the backing XML under the app data
        // directory's shared_prefs folder.
        App.getInstance().getSharedPreferences(COLOR_CONFIG_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        // The path is the parent of getFilesDir, which is the app data directory. Because of the
        // clear above, getColorConfigInt returns def for every key even while the file remains.
        File sharedPrefFile = new File(App.getInstance().getFilesDir().getParent() + "/shared_prefs",
                COLOR_CONFIG_PREFS + ".xml");
        if (sharedPrefFile.exists()) {
            sharedPrefFile.delete();
        }
    }
}
