/*
 * Shows a progress dialog on the UI thread and stores it on the ClearCacheTask for
 * ClearCacheDoneRunnable to dismiss.
 */
package com.evlerix.im.fragment;

class ShowClearCacheProgressRunnable implements Runnable {

    final ClearCacheTask task;

    ShowClearCacheProgressRunnable(ClearCacheTask instance) {
        task = instance;
    }

    @Override
    public void run() {
        task.progressDialog = task.listener.fragment.activity.showProgressDialog("删除中...", null);
    }
}
