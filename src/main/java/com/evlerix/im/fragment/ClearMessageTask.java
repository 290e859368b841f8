/*
 * Deletes all stored messages, class data and notices, then clears the image, audio and file
 * caches, between UI-thread steps that show and dismiss a progress dialog.
 */
package com.evlerix.im.fragment;

import android.app.Dialog;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.sdk.base.CacheManager;

class ClearMessageTask extends BaseTask {
    final ClearMessageListener listener;
    Dialog progressDialog;

    ClearMessageTask(ClearMessageListener l) {
        listener = l;
    }

    @Override
    public void runTask() {
        listener.fragment.activity.runOnUiThread(new ShowClearMessageProgressRunnable(this));
        // The deletions run one after another; if one of them throws, the later steps and the done
        // step are not reached.
        MessageStore.deleteAll();
        ClassDataManager.deleteAll();
        NoticeStore.deleteAll();
        CacheManager.clearImageCache();
        CacheManager.clearAudioCache();
        CacheManager.clearFileCache();
        listener.fragment.activity.runOnUiThread(new ClearMessageDoneRunnable(this));
    }
}
