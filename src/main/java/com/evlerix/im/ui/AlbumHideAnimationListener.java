/*
 * Hides the album list only after its collapse animation ends, so the list stays visible while it
 * animates; the start and repeat callbacks do nothing.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 *相册折叠动画监听器
 */
class AlbumHideAnimationListener implements Animation.AnimationListener {
    final PicturePickActivity activity;

    AlbumHideAnimationListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.albumListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
