package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

/**
 * On click listener of the ad activity: goes to the register activity and
 * finishes the ad activity.
 */
class AdClickListener implements View.OnClickListener {
    final AdActivity activity;

    AdClickListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The ad activity is finished after opening register, so going back does not return to the
        // ad.
        ActivityNavigator.openRegister(activity);
        activity.finish();
    }
}
