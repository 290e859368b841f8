/*
 * Reads float settings from the application's private user_info preferences file.
 */
package com.evlerix.im.sdk.util;

import android.content.Context;

import com.evlerix.im.base.App;

/**
 * 用户偏好设置的基类，读写与 UserPrefs 相同的 user_info 文件
 */
public class BasePreferences {

    private static final String PREFS_FILE = "user_info";

    public static float getFloat(String key, float def) {
        // Returns def when the key is absent; SharedPreferences throws ClassCastException if the
        // key holds another type.
        return App.getInstance().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getFloat(key, def);
    }
}
