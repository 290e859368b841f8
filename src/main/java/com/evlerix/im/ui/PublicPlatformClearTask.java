/*
 * Deletes a public platform's local data in the background, in this order: the platform record,
 * then its messages, then its notices. It then sends message 4 to the activity's handler.
 */
package com.evlerix.im.ui;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.data.NoticeStore;

/**
 * 删除公众号数据的后台任务
 */
class PublicPlatformClearTask extends com.evlerix.im.sdk.base.BaseTask {
    final PublicPlatformActivity activity;

    PublicPlatformClearTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        ClassDataManager.deletePlatform(activity.platformId);

        MessageStore.deleteMessages(activity.platformId);

        NoticeStore.deleteNotices(activity.platformId);

        activity.handler.sendEmptyMessage(4);
    }
}
