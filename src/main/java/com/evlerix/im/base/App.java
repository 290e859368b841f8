/*
 * Android application class that stores itself in a static field when created and holds global
 * flags that other code reads and writes.
 */
package com.evlerix.im.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用入口：保存全局实例和几个全局状态
 */
public class App extends Application {

    private static App instance;

    /**
     * 调试包（debuggable）时为 true，用于打印调试信息
     */
    public static boolean isDebug = false;

    /**
     * 当前用户是否为老师，由加载班级的一方写入
     */
    public static boolean isTeacher = false;

    /**
     * 是否显示隐私设置入口
     */
    public static boolean showPrivacy = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate runs, getInstance, getContext and getAppContext all return null.
        instance = this;
        // FLAG_DEBUGGABLE is one bit of the flags mask, and a nonzero result after masking means a
        // debuggable build.
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The same object as getInstance(), typed as a Context.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        // Returns the same object as getInstance and getContext.
        return instance;
    }
}
