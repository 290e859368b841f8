/*
 * When ProgressHost runs as an AsyncTask, exactly one of onSuccess and onError is called, from
 * onPostExecute. uploadNow returns or throws instead of calling either.
 */
package com.evlerix.im.task;

import org.json.JSONObject;

/**
 * Result of a file upload started with {@link ProgressHost}: the upload server's JSON answer on
 * success, the byte progress while it runs, or the failure.
 */
public interface UploadCallback {

    void onSuccess(JSONObject result);

    void onProgress(String key, double progress);

    void onError(Exception e);
}
