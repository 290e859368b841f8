/*
 * Unfollows a public platform in the background. On success, the in-memory platform is marked as
 * not followed and message 2 is sent with no payload. An API error sends its message text as
 * message 3. A false result sends nothing.
 */
package com.evlerix.im.ui;

import android.os.Message;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.sdk.base.ApiException;

/**
 * 解除收藏公众号的后台任务
 */
class PublicPlatformUnfollowTask extends com.evlerix.im.sdk.base.BaseTask {
    final PublicPlatformActivity activity;

    PublicPlatformUnfollowTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        try {
            final boolean isUnfollowed = ChatRoomFetcher.unfollowPlatform(
                    activity.platformId);
            if (isUnfollowed) {
                // activity.platform must already be loaded before this task runs.
                activity.platform.setIsAttention(0);
                Message msg = activity.handler.obtainMessage(2);
                msg.sendToTarget();
            }
        } catch (ApiException e) {
            Message msg = activity.handler.obtainMessage(3);
            msg.obj = e.getMessage();
            msg.sendToTarget();
        }
    }
}
