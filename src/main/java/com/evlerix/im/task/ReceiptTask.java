/*
 * Always posts to the receipt address, whatever type says; type only travels in the form. On
 * failure the toast falls back to this task's own text, and no shared flag is reset because
 * onFailure is the parent's empty method.
 */
package com.evlerix.im.task;

import android.app.Dialog;

import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.ui.BaseActivity;

/**
 * Confirms on the server that the current user received a class state ("确认收到"). The given
 * progress dialog is closed when the answer comes; on success the callback is told.
 */
public class ReceiptTask extends ClassStateActionTask {

    public interface Callback {
        void onReceived();
    }

    final Callback callback;

    public ReceiptTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                       Callback callback) {
        super(activity, type, msgId, classId, dialog, "确认失败，请重试");
        this.callback = callback;
    }

    @Override
    String url() {
        return ApiConstants.DIGG_RECEIVE_URL;
    }

    @Override
    void onSuccess() {
        if (callback != null) {
            callback.onReceived();
        }
    }
}
