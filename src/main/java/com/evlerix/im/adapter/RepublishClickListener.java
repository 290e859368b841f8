/*
 * Retry tap on a state whose upload failed. It checks the network first, then on a new thread
 * looks up the queued upload by the state's message id and restarts it through ActivityNavigator.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.util.ActivityNavigator;

/**
 * "发布异常，请点击重试": hands the queued state back to the upload service.
 */
class RepublishClickListener implements View.OnClickListener {
    final ClassState state;
    final ClassStateAdapter adapter;

    RepublishClickListener(ClassState state, ClassStateAdapter adapter) {
        this.state = state;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Without a network the retry would fail again, so the user is told and nothing is
        // started.
        if (!NetworkUtil.isNetworkAvailable()) {
            ActivityNavigator.showToast("暂无网络，请联网重试！");
            return;
        }
        // The lookup and the restart run on a new thread, off the UI thread that delivered the
        // tap.
        new Thread() {
            @Override
            public void run() {
                UploadClassStateItem item = ClassStateUploader.findByMsgId(state.getMsgId());
                if (item != null) {
                    ActivityNavigator.startUploadClassState(item);
                } else {
                    // When no queued item matches the message id, the upload is started by type 1
                    // instead of with a specific item.
                    ActivityNavigator.startUploadClassStateOfType(1);
                }
            }
        }.start();
    }
}
