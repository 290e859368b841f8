/*
 * Follows a public platform in the background. On success, the in-memory platform is marked as
 * followed, saved, and posted to the handler as message 0. An API error posts its message text as
 * message 3. A false result sends nothing.
 */
package com.evlerix.im.ui;

import android.os.Message;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.sdk.base.ApiException;

/**
 * 收藏公众号的后台任务
 */

class PublicPlatformFollowTask extends com.evlerix.im.sdk.base.BaseTask {
    final PublicPlatformActivity activity;

    PublicPlatformFollowTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        try {
            boolean isFollowed = ChatRoomFetcher.followPlatform(activity.platformId);
            if (isFollowed) {
                // activity.platform must already be loaded here, for example by
                // PublicPlatformLoadTask.
                activity.platform.setIsAttention(1);
                ClassDataManager.savePlatform(activity.platform);
                Message msg = activity.handler.obtainMessage(0);
                msg.obj = activity.platform;
                msg.sendToTarget();
            }
        } catch (ApiException e) {
            Message msg = activity.handler.obtainMessage(3);
            msg.obj = e.getMessage();
            msg.sendToTarget();
        }
    }
}
