/*
 * Loads the platform record through ClassDataManager in the background, stores it on the activity,
 * and posts it to the handler as message 0, the same message a successful follow sends.
 */
package com.evlerix.im.ui;

import android.os.Message;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.sdk.base.BaseTask;

/**
 * 加载公众号信息的后台任务
 */

class PublicPlatformLoadTask extends BaseTask {
    final PublicPlatformActivity activity;

    PublicPlatformLoadTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        activity.platform = ClassDataManager.getPlatform(activity.platformId);
        Message msg = activity.handler.obtainMessage(0);
        msg.obj = activity.platform;
        msg.sendToTarget();
    }
}
