/*
 * Fetches the BroadUser record for the platform id through ChatRoomFetcher in the background. The
 * result is posted to the activity's handler as message 1; the other platform tasks use messages
 * 0, 2, 3 and 4.
 */
package com.evlerix.im.ui;

import android.os.Message;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.sdk.base.BaseTask;

/**
 * 后台接收公众号状态
 */

class PublicPlatformUserLoadTask extends BaseTask {
    final PublicPlatformActivity activity;

    PublicPlatformUserLoadTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        final BroadUser platformUser = ChatRoomFetcher.fetchPlatformUser(
                activity.platformId);
        Message msg = activity.handler.obtainMessage(1);
        msg.obj = platformUser;
        msg.sendToTarget();
    }
}
