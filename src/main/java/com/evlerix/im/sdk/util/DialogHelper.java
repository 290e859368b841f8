/*
 * Groups small static helpers shared by screens: several builder names all return a plain
 * AlertDialog.Builder, several executor names all run an AsyncTask on the shared thread pool, and
 * getPathFromUri turns a file or media store Uri into a file path by querying the content resolver
 * of the App context.
 */
package com.evlerix.im.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evlerix.im.base.App;

/**
 * 对话框构建、AsyncTask 并行执行，以及 Uri 到文件路径的转换
 */
public class DialogHelper {

    /**
     * A plain AlertDialog builder on the activity; createBuilder, createDialogBuilder,
     * createAlertBuilder and newDialogBuilder all give the same.
     */
    public static AlertDialog.Builder createBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return createBuilder(activity);
    }

    public static AlertDialog.Builder createAlertBuilder(Activity activity) {
        return createBuilder(activity);
    }

    public static AlertDialog.Builder newDialogBuilder(Activity activity) {
        return createBuilder(activity);
    }

    /**
     * Runs the task on the shared thread pool, so tasks started together run side by side
     * instead of one after another; execute, executeAsync and executeTask are the same.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR bypasses the serial default of execute(), so
        // a slow task does not hold up others started after it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeAsync(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    /**
     * The file path behind a file:// or content:// (media store) Uri; null when it has none.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path, so "/sdcard/a.jpg" parsed as a Uri comes
        // back as "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the DATA column is asked for; a provider that returns no row, or a column
                // index below zero, falls through to the final null.
                cursor = App.getContext().getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // A provider without a DATA column has no file path.
            } finally {
                // The cursor is closed on every path, including the return of a found path,
                // because the finally block runs before the method returns.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
