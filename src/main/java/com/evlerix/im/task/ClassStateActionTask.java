/*
 * Shared base for the class-state action tasks. A subclass supplies the address through url(), its
 * success reaction through onSuccess, and optionally a failure reaction through onFailure.
 * doInBackground builds the form and decides success from the ErrorCode in the JSON answer. The
 * error text is written on the worker thread into errorMessage and read back in onPostExecute on
 * the main thread, after the dialog is closed. The execute params are never read.
 */
package com.evlerix.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One action on a class state (like, unlike, confirm receipt): posts msg_id, class_id and type to
 * the action's address, closes the given dialog when the answer comes, and on success tells the
 * subclass; on failure the server's message (or the action's own) is shown.
 */
abstract class ClassStateActionTask extends AsyncTask<Integer, Void, Boolean> {

    final BaseActivity activity;
    final String type;
    final String msgId;
    final String classId;
    final Dialog dialog;
    private final String failureText;
    /**
     * Stays null on success. Otherwise it holds the server's message or the exception's message,
     * and that message may itself be null or empty.
     */
    String errorMessage;

    ClassStateActionTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                         String failureText) {
        this.activity = activity;
        this.type = type;
        this.msgId = msgId;
        this.classId = classId;
        this.dialog = dialog;
        this.failureText = failureText;
    }

    abstract String url();

    abstract void onSuccess();

    void onFailure() {
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        // When classId is null, class_id is left out of the form entirely rather than sent empty.
        if (classId != null) {
            map.put("class_id", classId);
        }
        map.put("type", type);
        try {
            String response = ApiRequester.request(url(), map);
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
            onSuccess();
        } else {
            onFailure();
            // onFailure runs before the toast. A null or empty message falls back to failureText,
            // so an exception with no message shows the subclass's own text.
            ActivityNavigator.showToast(errorMessage == null || errorMessage.length() == 0 ? failureText : errorMessage);
        }
    }
}
