package com.evlerix.im.ui;

import android.view.WindowManager;
import android.view.animation.Animation;

/**
 * Animation listener for the image view activity: when the animation
 * completes, hides the status bar by adding the {@code FLAG_FULLSCREEN}
 * window flag.
 */
class FullscreenAnimationListener implements Animation.AnimationListener {
    /**
     * The flag is only ever added here; start and repeat leave the window unchanged.
     */
    final IMImageViewActivity activity;

    FullscreenAnimationListener(IMImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hide the status bar now that the animation has finished.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
