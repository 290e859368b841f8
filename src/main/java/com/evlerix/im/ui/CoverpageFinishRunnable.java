/*
 * Leaves the cover page for the next screen if the referenced activity is still available. A user
 * who is not logged in goes to login and the cover page finishes, while a logged-in user goes to
 * the main screen.
 */
package com.evlerix.im.ui;

import android.app.Activity;

import com.evlerix.im.util.ActivityNavigator;

/**
 * A runnable used to navigate to the next activity.
 */
class CoverpageFinishRunnable implements Runnable {
    final CoverpageActivity.CoverpageTask owner;

    CoverpageFinishRunnable(CoverpageActivity.CoverpageTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity activity = owner.activityRef.get();
        if (activity != null) {
            if (!owner.loggedIn) {
                ActivityNavigator.openLogin(activity);
                owner.activity.finish();
            } else {
                ActivityNavigator.openMain(activity);
            }
        }
    }
}
