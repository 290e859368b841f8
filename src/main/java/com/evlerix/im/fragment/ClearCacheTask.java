/*
 * Clears the image, audio and file caches between two UI-thread steps that first show and then
 * dismiss a progress dialog.
 */
package com.evlerix.im.fragment;

import android.app.Dialog;

import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.sdk.base.CacheManager;

class ClearCacheTask extends BaseTask {
    final ClearCacheListener listener;
    Dialog progressDialog;

    ClearCacheTask(ClearCacheListener l) {
        listener = l;
    }

    @Override
    public void runTask() {
        // Because both steps are posted in this order, the show step stores progressDialog before
        // the done step reads it.
        listener.fragment.activity.runOnUiThread(new ShowClearCacheProgressRunnable(this));
        CacheManager.clearImageCache();
        CacheManager.clearAudioCache();
        CacheManager.clearFileCache();
        listener.fragment.activity.runOnUiThread(new ClearCacheDoneRunnable(this));
    }
}
