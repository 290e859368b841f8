/*
 * Launcher screen: onCreate builds a CoverpageTask and starts it. The task reads the login flag,
 * may apply the teacher role from the stored classes, starts a background load, and posts a finish
 * runnable on this activity's handler after COVER_TIME. onDestroy clears every pending message on
 * that handler, so a finish runnable that has not run yet never runs once the activity is gone.
 */
package com.evlerix.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.util.UserPrefs;

import java.lang.ref.WeakReference;

/**
 * 启动页 (the launcher): shows the cover for a moment, then a new install goes to the login
 * screen and a logged-in user to the main screen.
 */
public class CoverpageActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the finish runnable runs, here 1500 ms.
     */
    static final long COVER_TIME = 1500;

    final Handler handler = new Handler();
    CoverpageTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverpage);
        task = new CoverpageTask(this);
        task.start();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, which includes the delayed
        // CoverpageFinishRunnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the login state, runs CoverpageLoadTask in the background and after the cover time
     * posts CoverpageFinishRunnable, which picks the next screen.
     */
    static class CoverpageTask {
        /**
         * Weak handle to the same activity as the strong field below.
         */
        final WeakReference<Activity> activityRef;
        final CoverpageActivity activity;
        /**
         * Set once in start(), before the load task and the finish runnable are created.
         */
        boolean loggedIn;

        CoverpageTask(CoverpageActivity activity) {
            this.activity = activity;
            this.activityRef = new WeakReference<Activity>(activity);
        }

        void start() {
            loggedIn = UserPrefs.isLoggedIn();
            if (loggedIn) { // the stored classes tell a teacher before the class sync runs
                ClassDataManager.followTeacherRole(ClassDataManager.getClasses());
            }
            new CoverpageLoadTask(this).start();
            // Posted right after the load task's start() returns, so the 1500 ms count begins at
            // once.
            activity.handler.postDelayed(new CoverpageFinishRunnable(this), COVER_TIME);
        }
    }
}
