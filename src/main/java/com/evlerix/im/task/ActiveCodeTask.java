/*
 * Runs AccountApi.register off the main thread and reports to the callback on the main thread
 * through onPostExecute.
 */
package com.evlerix.im.task;

import android.os.AsyncTask;

import com.evlerix.im.api.AccountApi;

/**
 * Registers the account with the SMS check code the user typed. The server logs the new user in
 * (AccountApi.register saves the session). The callback gets true, or false with the message.
 */
public class ActiveCodeTask extends AsyncTask<Integer, Void, Boolean> {

    public interface Callback {
        void onResult(boolean success, String message);
    }

    final String nickname;
    final String phone;
    final String code;
    final Callback callback;
    String errorMessage;

    public ActiveCodeTask(String nickname, String phone, String code, Callback callback) {
        this.nickname = nickname;
        this.phone = phone;
        this.code = code;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            return AccountApi.register(nickname, phone, code);
        } catch (Exception e) {
            // Any exception counts as failure; its message is kept for the callback, and AsyncTask
            // makes this write visible in onPostExecute.
            errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback != null) {
            // Success passes a null message; a failure with no exception message, including
            // register returning false, gets the default text "验证失败，请重试".
            callback.onResult(ok, ok ? null
                    : (errorMessage == null || errorMessage.length() == 0 ? "验证失败，请重试" : errorMessage));
        }
    }
}
