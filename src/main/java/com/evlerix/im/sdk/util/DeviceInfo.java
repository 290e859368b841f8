/*
 * Supplies the identity fields sent with API requests and the screen width. getDeviceId resolves
 * the id once per process and keeps it in a static field: the system ANDROID_ID first, otherwise
 * an id stored in the private "device_info" preferences, generating and storing a new one when
 * none exists yet.
 */
package com.evlerix.im.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.evlerix.im.base.App;

import java.util.UUID;

/**
 * 设备信息：接口请求带的设备标识、设备类型，以及屏幕宽度
 */
public class DeviceInfo {

    /** 接口请求里的 device_type：本应用是 Android 客户端 */
    public static final int DEVICE_TYPE_ANDROID = 1;

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    /**
     * 设备标识：系统的 ANDROID_ID；取不到时生成一个并保存，以后一直用它。
     */
    public static synchronized String getDeviceId() {
        // Cached after the first call, so later calls skip the system and preferences lookups; the
        // method is synchronized so two first calls cannot generate two different ids.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        Context context = App.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).commit();
            }
        }
        deviceId = id;
        return deviceId;
    }

    public static int getDeviceType() {
        return DEVICE_TYPE_ANDROID;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
