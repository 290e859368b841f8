package com.evlerix.im.ui;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

class CoverpageLoadTask extends BaseTask {
    /**
     * Task tied to a CoverpageActivity.CoverpageTask owner.
     */
    final CoverpageActivity.CoverpageTask owner;

    CoverpageLoadTask(CoverpageActivity.CoverpageTask owner) {
        this.owner = owner;
    }

    /**
     * For a logged-in user: a fresh token (11002 ends the session), the message server with it,
     * then the class sync.
     */
    @Override
    public void runTask() {
        if (!owner.loggedIn) {
            return;
        }
        try {
            AccountApi.startTokenRefresh().join();
            if (UserPrefs.isLoggedIn()) {
                ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
                ActivityNavigator.startSchoolMessageSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
