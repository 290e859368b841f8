/*
 * Provides static helpers for connectivity, the app's versionCode and the soft keyboard, with
 * every keyboard call going through setSoftInputShown, which looks up the InputMethodManager from
 * the given context. Connectivity and version lookups use the App instance, so they need no caller
 * context.
 */
package com.evlerix.im.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evlerix.im.base.App;

/**
 * 网络状态、应用版本号和软键盘
 */
public class NetworkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Only the active network is checked; no active network, or one that is not yet connected,
        // counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * 应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode() {
        Context context = App.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 收起界面当前焦点的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Hiding needs a window token, and with nothing focused the decor view still supplies
            // the window's token.
            focus = activity.getWindow().getDecorView();
        }
        setSoftInputShown(activity, focus, false);
    }

    /**
     * 按 show 弹出或收起输入框的软键盘
     */
    public static void hideSoftInput(Activity activity, View input, boolean show) {
        setSoftInputShown(activity, input, show);
    }

    /**
     * 重试对话框确认后：按 showInput 弹出或收起当前焦点的软键盘，再次发出挂起的请求
     */
    public static void retryRequest(Activity activity, Runnable request, boolean showInput) {
        // The keyboard is changed before the request runs, and the request runs on the calling
        // thread; with nothing focused the keyboard is left as it is.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            setSoftInputShown(activity, focus, showInput);
        }
        if (request != null) {
            request.run();
        }
    }

    public static void showSoftInput(EditText input) {
        setSoftInputShown(input.getContext(), input, true);
    }

    private static void setSoftInputShown(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (show) {
            // Focus is requested first because the input method only shows for the focused view; a
            // null view or missing service does nothing.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
