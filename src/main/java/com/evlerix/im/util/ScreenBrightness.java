/*
 * Applies the screen brightness choice to an Activity window. It uses either the saved level or
 * the system setting, depending on a stored flag.
 */
package com.evlerix.im.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕亮度
 */
public class ScreenBrightness {

    /**
     * 应用亮度配置
     */
    public static void applyBrightness(Context context) {
        if (!isSystemBright(context)) {
            setWindowBrightness(context, getSavedBrightness(context));
        } else {
            // -1 is the WindowManager value for no override, so the window follows the system
            // brightness.
            setWindowBrightness(context, -1f);
        }
    }

    /**
     * 设置当前窗口亮度
     */
    public static void setWindowBrightness(Context context, float brightness) {
        // The Context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 读取保存的亮度，最小为0.1f
     */
    public static float getSavedBrightness(Context context) {
        // If nothing is saved the level is 0.2, and a saved value below 0.1 is raised to 0.1. For
        // example, 0.05 gives 0.1.
        float brightness = UserPrefs.getFloat("bright_level", 0.2f);
        if (brightness < 0.1f) {
            brightness = 0.1f;
        }
        return brightness;
    }

    public static boolean isSystemBright(Context context) {
        return UserPrefs.getBooleanPref("system_bright");
    }

    public static void setSystemBright(Context context, boolean isSystemBright) {
        UserPrefs.putBooleanPref("system_bright", isSystemBright);
    }
}
