/*
 * Activates a login with a phone number and a code on a background thread while a progress dialog
 * is shown that cannot be cancelled. doInBackground encodes the outcome as a string: null means no
 * network, true means success, and anything else is an error message. showResult turns that string
 * into a toast, a listener callback or, when no listener is set, navigation to the account-info
 * page. The reply is parsed by AccountApi.parseLoginResponse, so success also stores the login and
 * the XMPP server.
 */
package com.evlerix.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import java.util.HashMap;

/**
 * 使用Task来执行登陆操作
 */
public class ActiveLoginTask extends AsyncTask<Integer, Void, String> {
    private BaseActivity activity;
    private String phone;
    private String code;
    /**
     * Used only when no listener is set, as the request code for opening the account-info page.
     */
    private int requestCode;
    private Dialog progressDialog;
    private LoginListener listener;

    public ActiveLoginTask(BaseActivity activity, String phone, String code, int requestCode) {
        this.activity = activity;
        this.phone = phone;
        this.code = code;
        this.requestCode = requestCode;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progressDialog != null) {
            activity.dismissDialog(progressDialog);
        }
        progressDialog = activity.showProgressDialog("", null);
        // The dialog cannot be cancelled, so the user waits for the result.
        progressDialog.setCancelable(false);

        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Without network the request is skipped and null is returned.
        if (NetworkUtil.isNetworkAvailable()) {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("phone", phone);
            p.put("code", code);
            String r = null;
            try {
                r = ApiRequester.request("https://203.0.113.10/vip/account/passport/active_login.json?api_version=v1", p);
                ErrorCode errorCode = AccountApi.parseLoginResponse(r, phone);
                if (errorCode == ErrorCode.SUCCESS) {
                    // Success is returned as the string true, which showResult compares against.
                    return String.valueOf(true);
                } else {
                    return errorCode.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message becomes the toast text. A null message reaches showResult
                // as null and is shown as the no-network case.
                return e.getMessage();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // The dialog was created in onPreExecute, which runs before this.
        progressDialog.dismiss();
        if (result == null) {
            ActivityNavigator.showToast("暂无网络，请检查网络");
            // 回调结束
            if (listener != null) {
                listener.onResult(false);
            }
        } else if (result.equals("true")) {
            // 回调成功
            if (listener != null) {
                // A listener takes over the success case entirely; the page switch and finish
                // happen only when there is none.
                listener.onResult(true);
            }
            // 启动修改账号信息的页面并关闭当前页面
            else {
                ActivityNavigator.openUpdatePwdPersonalInfo(activity, requestCode);
                activity.finish();
            }
        } else {
            ActivityNavigator.showToast(result);
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    public interface LoginListener {
        /**
         * 激活登陆之前的准备
         */
        void onStart();

        /**
         * 激活登陆的结果
         * 
         * @param isSuccess
         *            true为成功
         */
        void onResult(boolean isSuccess);
    }
}
