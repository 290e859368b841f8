/*
 * Hides the feed's guide overlay on tap and stores the "dynamic_guide" flag. It changes only the
 * state of the fragment it was given.
 */
package com.evlerix.im.fragment;

import android.view.View;

import com.evlerix.im.util.UserPrefs;

/**
 * 动态页引导图点击后消失的监听器
 */
class GuideClickListener implements View.OnClickListener {

    final ClassStateFragment fragment;

    GuideClickListener(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.guideStub.setVisibility(View.GONE);
        // The stored flag stops showGuide from showing the guide again.
        UserPrefs.putBooleanPref("dynamic_guide", true);
    }
}
