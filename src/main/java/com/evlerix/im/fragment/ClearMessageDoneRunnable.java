/*
 * Runs on the UI thread after ClearMessageTask has deleted the stored data: it dismisses the
 * progress dialog stored on the task, if there is one, and shows a success toast.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.util.ActivityNavigator;

class ClearMessageDoneRunnable implements Runnable {

    final ClearMessageTask task;

    ClearMessageDoneRunnable(ClearMessageTask instance) {
        task = instance;
    }

    @Override
    public void run() {
        if (task.progressDialog != null) {
            task.listener.fragment.activity.dismissProgressDialog(task.progressDialog);
        }
        ActivityNavigator.showToast("已成功删除所有聊天记录");
    }
}
