/*
 * Stand-in for the Umeng auto-update SDK (com.umeng.update), which is not available to this build.
 * Only the members the app calls are here.
 * The update check always answers that there is no update.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** Update status of the stand-in check: there is no update. */
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;
    private static boolean updateOnlyWifi = true;

    private UmengUpdateAgent() {
    }

    /** Back to the default options. */
    public static void setDefault() {
        updateOnlyWifi = true;
        updateListener = null;
    }

    /** Whether to check for an update only on wifi. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks for an update. The stand-in has no update service, so the
     * listener is told on the main thread that there is no update.
     */
    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = updateListener;
        // With no listener set, this returns at once. Umeng's agent would still check and show its
        // own dialog when an update exists.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
            }
        });
    }

    /** Shows the update dialog for an answer that has an update; an answer without one shows nothing. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        if (context == null || updateInfo == null || !updateInfo.hasUpdate) {
            return;
        }
        // This dialog has only an OK button, which does nothing. Umeng's dialog offers to download
        // the update.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (updateInfo.version == null ? "" : updateInfo.version))
                .setMessage(updateInfo.updateLog == null ? "" : updateInfo.updateLog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
