/*
 * Provides UI-side helpers that may be called from worker threads: toasts and the token-expired
 * flow go through runOnUiThread, which runs the work at once on the main thread and otherwise
 * posts it to a Handler on the main looper. handleTokenExpired clears the session first,
 * broadcasts TOKEN_EXPIRED_ACTION locally, and only then closes screens and opens the login
 * screen; the media scanner and dialer helpers just send intents.
 */
package com.evlerix.im.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.base.App;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.ui.LoginActivity;
import com.evlerix.im.util.ActivityStack;

/**
 * 界面相关的通用操作：提示、系统相册、拨号，以及登录失效的处理
 */
public class GalleryUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Safe to call from any thread: the toast is shown on the UI thread.
     */
    public static void showToast(final String text) {
        // Null or empty text shows nothing, so callers can pass a possibly empty server message
        // directly.
        if (text == null || text.length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(App.getContext().getString(resId));
    }

    /**
     * The server said the token is no longer valid: the user is logged out locally (login data,
     * XMPP connection, local class and message data), every open screen is closed and the login
     * screen is opened.
     */
    public static void handleTokenExpired(final Context context) {
        AccountApi.logoutAndClear();
        // The application context outlives the activities closed below, so it is used for the
        // broadcast, the new activity and the toast; a null context falls back to
        // App.getContext().
        final Context appContext = context != null ? context.getApplicationContext() : App.getContext();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ApiConstants.TOKEN_EXPIRED_ACTION));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().clearActivities();
                Intent intent = new Intent(appContext, LoginActivity.class);
                // NEW_TASK is required to start an activity from a non-activity context such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appContext.startActivity(intent);
                Toast.makeText(appContext, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets the media scanner add a picture file (for example a new camera photo) to the gallery.
     */
    public static void addToGallery(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dialPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", "")));
        // Only a non-activity context needs NEW_TASK; spaces are stripped first, so "123 456"
        // becomes "tel:123456".
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("无法拨打电话");
        }
    }

    private static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
