/*
 * Shows a progress dialog on the UI thread and stores it on the ClearMessageTask for
 * ClearMessageDoneRunnable to dismiss.
 */
package com.evlerix.im.fragment;

class ShowClearMessageProgressRunnable implements Runnable {

    final ClearMessageTask task;

    ShowClearMessageProgressRunnable(ClearMessageTask instance) {
        task = instance;
    }

    @Override
    public void run() {
        task.progressDialog = task.listener.fragment.activity.showProgressDialog("删除中...", null);
    }
}
