package com.evlerix.im.util;

import android.app.Activity;

import java.util.List;

/**
 * activity堆栈工具类
 */
public class ActivityStack {

    private List<Activity> activities = null;

    private static ActivityStack instance;

    /**
     * Lazily creates one shared instance on first call, without locking.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {

    }

    public synchronized void addActivity(Activity activity) {
    }

    public synchronized void clearActivities() {
    }

}
