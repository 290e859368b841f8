package com.evlerix.im.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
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
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        // Screens that have finished since are dropped here, so the list holds no closed screens.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every screen added so far and empties the list.
     */
    public synchronized void clearActivities() {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

}
