package com.evlerix.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Confirms on the server that the current user received a class state ("确认收到"). The given
 * progress dialog is closed when the answer comes; on success the callback is told.
 */
public class ReceiptTask extends AsyncTask<Integer, Void, Boolean> {

    public interface Callback {
        void onReceived();
    }

    final BaseActivity activity;
    final String type;
    final String msgId;
    final String classId;
    final Dialog dialog;
    final Callback callback;
    String errorMessage;

    public ReceiptTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                       Callback callback) {
        this.activity = activity;
        this.type = type;
        this.msgId = msgId;
        this.classId = classId;
        this.dialog = dialog;
        this.callback = callback;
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
            String response = ApiRequester.request(ApiConstants.DIGG_RECEIVE_URL, map);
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
                callback.onReceived();
            }
        } else {
            ActivityNavigator.showToast(errorMessage == null || errorMessage.length() == 0 ? "确认失败，请重试" : errorMessage);
        }
    }
}
