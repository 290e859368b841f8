package com.evlerix.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.evlerix.im.adapter.ClassStateAdapter;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.ClassStateDetailActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Likes (digg true) or unlikes a class state on the server. On success the callback gets the new
 * like state; on failure a toast is shown and the list and detail like buttons are unlocked again.
 */
public class DiggTask extends AsyncTask<Integer, Void, Boolean> {

    public interface Callback {
        void onDiggResult(boolean digg);
    }

    final BaseActivity activity;
    final String type;
    final String msgId;
    final String classId;
    final Dialog dialog;
    final Callback callback;
    final boolean digg;
    String errorMessage;

    public DiggTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                    Callback callback, boolean digg) {
        this.activity = activity;
        this.type = type;
        this.msgId = msgId;
        this.classId = classId;
        this.dialog = dialog;
        this.callback = callback;
        this.digg = digg;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        if (classId != null) {
            map.put("class_id", classId);
        }
        map.put("type", type);
        try {
            String response = ApiRequester.request(digg ? ApiConstants.DIGG_DO_URL : ApiConstants.DIGG_CANCEL_URL, map);
            ErrorCode code = ErrorCode.fromResponse(new JSONObject(response));
            if (code != ErrorCode.SUCCESS) {
                errorMessage = code.getMessage();
            }
            return code == ErrorCode.SUCCESS;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (ok) {
            if (callback != null) {
                callback.onDiggResult(digg);
            }
        } else {
            ClassStateAdapter.clickEnabled = true;
            ClassStateDetailActivity.diggEnabled = true;
            ActivityNavigator.showToast(errorMessage == null || errorMessage.length() == 0 ? "操作失败，请重试" : errorMessage);
        }
    }
}
