/*
 * Task that fetches the number of SMS sends left for the activity's class, stores it in leftCount,
 * and then queues the on-screen update.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;

class LeftCountLoadTask extends BaseTask {

    final PublishClassStateActivity activity;

    LeftCountLoadTask(PublishClassStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        activity.leftCount = ClassApi.getSmsLimitCount(activity.imClass.getClassId());
        // The post comes after leftCount is assigned, so LeftCountUpdater reads the new value on
        // the view's UI thread.
        activity.leftCountText.post(new LeftCountUpdater(this));
    }
}
