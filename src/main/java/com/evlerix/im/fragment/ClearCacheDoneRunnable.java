/*
 * Runs on the UI thread after ClearCacheTask has cleared the caches: it dismisses the progress
 * dialog stored on the task, if there is one, and shows a success toast.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.util.ActivityNavigator;

class ClearCacheDoneRunnable implements Runnable {

    final ClearCacheTask task;

    ClearCacheDoneRunnable(ClearCacheTask instance) {
        task = instance;
    }

    @Override
    public void run() {
        if (task.progressDialog != null) {
            task.listener.fragment.activity.dismissProgressDialog(task.progressDialog);
        }
        ActivityNavigator.showToast("已成功清空缓存");
    }
}
