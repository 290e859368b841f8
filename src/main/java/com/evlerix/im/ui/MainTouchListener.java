package com.evlerix.im.ui;

import android.view.MotionEvent;
import android.view.View;

import com.evlerix.im.util.UserPrefs;

/**
 * Listener in main activity to change to discover.
 */
class MainTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // If user did not read discover view yet, mark it read and hide the red badge.
        if (!UserPrefs.isReadDiscover()) {
            UserPrefs.setReadDiscover(true);
            activity.discoverBadge.setVisibility(View.GONE);
        }
        // Returning false lets the touch go on to its normal handling.
        return false;
    }
}
