package com.evlerix.im.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * On touch video view event handler, back go to the previous activity.
 */
class VideoTouchListener implements View.OnTouchListener {
    final IMVideoShow_v4Activity activity;

    VideoTouchListener(IMVideoShow_v4Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event closes the screen, even a down event.
        activity.onBackPressed();
        // Returning false leaves the event unconsumed.
        return false;
    }
}
