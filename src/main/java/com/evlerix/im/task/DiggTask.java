/*
 * Picks the like or the unlike address from digg, and on success passes the same digg value to the
 * callback. The callback therefore learns the state that was requested.
 */
package com.evlerix.im.task;

import android.app.Dialog;

import com.evlerix.im.adapter.ClassStateAdapter;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.ClassStateDetailActivity;

/**
 * Likes (digg true) or unlikes a class state on the server. On success the callback gets the new
 * like state; on failure a toast is shown and the list and detail like buttons are unlocked again.
 */
public class DiggTask extends ClassStateActionTask {

    public interface Callback {
        void onDiggResult(boolean digg);
    }

    final Callback callback;
    final boolean digg;

    public DiggTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                    Callback callback, boolean digg) {
        super(activity, type, msgId, classId, dialog, "操作失败，请重试");
        this.callback = callback;
        this.digg = digg;
    }

    @Override
    String url() {
        return digg ? ApiConstants.DIGG_DO_URL : ApiConstants.DIGG_CANCEL_URL;
    }

    @Override
    void onSuccess() {
        if (callback != null) {
            callback.onDiggResult(digg);
        }
    }

    /**
     * Sets both static flags back to true so the like buttons on the list and detail screens can
     * be pressed again after a failed request. On success these flags are not touched here.
     */
    @Override
    void onFailure() {
        ClassStateAdapter.clickEnabled = true;
        ClassStateDetailActivity.diggEnabled = true;
    }
}
