/*
 * Filters clicks by elapsed time before passing them on to onSingleClick; each instance keeps its
 * own timer.
 */
package com.evlerix.im.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through and drops the repeats that follow within a short
 * time, so a double tap does not open a screen twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime.
     */
    static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    public SingleClickListener() {
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Measured from the last accepted click: of clicks at 1000, 1300 and 1600 ms, the 1300 one
        // is dropped and the 1600 one passes.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
