/*
 * Hides the guide overlay when its image is tapped and stores the recent_guide flag as true, so
 * later showGuide() calls keep the overlay gone.
 */
package com.evlerix.im.fragment;

import android.view.View;

import com.evlerix.im.util.UserPrefs;

/**
 * 引导图点击后消失的监听器
 */
class GuideDismissListener implements View.OnClickListener {

    final RecentFragment fragment ;

    GuideDismissListener(RecentFragment fragment) {
        this.fragment = fragment ;
    }

    @Override
    public void onClick(View view) {
        fragment.guideLayer.setVisibility(View.GONE);
        UserPrefs.putBooleanPref("recent_guide", true);
    }
}
