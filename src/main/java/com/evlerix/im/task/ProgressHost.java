/*
 * Sends a local file to the media store as a hand-built multipart/form-data POST over
 * HttpURLConnection. It can run as an AsyncTask, with the result delivered in onPostExecute on the
 * main thread, or synchronously through uploadNow. Both paths first fill in the token from the api
 * server when it is empty. The file is then streamed in 8 KB chunks, and the fraction sent is
 * reported after each chunk through a ProgressForwarder built on this task. The answer counts as a
 * success only for HTTP 200 with no nonzero err_code, and it always carries key.
 */
package com.evlerix.im.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ApiRequester;

import com.evlerix.im.sdk.util.HttpHelper;
import com.qiniu.android.storage.UpProgressHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one local file to the media store under the given key. The upload token is fetched from
 * the api server first when none is given. Progress goes through a {@link ProgressForwarder} to
 * progressListener, and the result to it on the main thread.
 */
public class ProgressHost extends AsyncTask<Integer, Double, JSONObject> {

    /**
     * Form upload of the media store: fields token and key, and the file part.
     */
    static final String UPLOAD_URL = "http://upload.school-im.example/";

    /**
     * Fixed for the life of the process and built from the class load time in hex. The same string
     * opens each text part in field() and the file part, and closes the body in tail.
     */
    private static final String BOUNDARY = "----evlerix" + Long.toHexString(System.currentTimeMillis());

    final File file;
    final String key;
    /**
     * Not final because an empty token is replaced by fetchToken's answer on the first upload. A
     * later uploadNow on the same object then reuses that token.
     */
    String token;
    UploadCallback progressListener;
    /**
     * Written on the worker thread when doInBackground fails and read in onPostExecute. When it
     * stays null, a generic IOException is reported instead.
     */
    private Exception error;

    public ProgressHost(File file, String key, String token, UploadCallback callback) {
        this.file = file;
        this.key = key;
        this.token = token;
        this.progressListener = callback;
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        try {
            if (TextUtils.isEmpty(token)) {
                token = fetchToken();
            }
            return upload(new ProgressForwarder(this));
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Without a listener, both the result and any error are dropped.
        if (progressListener == null) {
            return;
        }
        if (result != null) {
            progressListener.onSuccess(result);
        } else {
            progressListener.onError(error != null ? error : new IOException("upload failed"));
        }
    }

    /**
     * The same upload on the calling thread (a worker already): the answer, or the exception.
     */
    public JSONObject uploadNow() throws Exception {
        if (TextUtils.isEmpty(token)) {
            token = fetchToken();
        }
        return upload(new ProgressForwarder(this));
    }

    /**
     * Asks the api server for an upload token; its answer is data.uptoken (or data as a string).
     */
    static String fetchToken() throws Exception {
        String response = ApiRequester.request(ApiConstants.UPTOKEN_URL, null);
        JSONObject json = new JSONObject(response);
        ErrorCode code = ErrorCode.fromResponse(json);
        if (code != ErrorCode.SUCCESS) {
            throw new IOException("get_uptoken: " + code.getMessage());
        }
        JSONObject data = json.optJSONObject("data");
        // Looks for data.uptoken first, then data.token. Only when data is not an object is data
        // itself read as a string. For example, a data object holding only token 't' gives 't'.
        String uptoken = data != null ? data.optString("uptoken", data.optString("token", ""))
                : json.optString("data", "");
        if (TextUtils.isEmpty(uptoken)) {
            throw new IOException("get_uptoken: no token");
        }
        return uptoken;
    }

    private JSONObject upload(UpProgressHandler progress) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.resolveUrl(UPLOAD_URL)).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        String head = field("token", token) + field("key", key)
                + "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--" + BOUNDARY + "--\r\n";
        long total = file.length();
        // Declares the exact body length up front so the connection streams the body instead of
        // buffering the whole file. The length is head bytes plus file size plus tail bytes, for
        // example 300 + 10000 + 40 = 10340. The bytes written below must add up to exactly this
        // number.
        conn.setFixedLengthStreamingMode((int) (head.getBytes("UTF-8").length + total + tail.getBytes("UTF-8").length));
        try {
            OutputStream out = conn.getOutputStream();
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    // Reports the fraction sent so far, from 0 to 1. For example, 8192 of 16384
                    // bytes gives 0.5.
                    progress.progress(key, total == 0 ? 1.0d : (double) sent / total);
                }
            } finally {
                in.close();
            }
            out.write(tail.getBytes("UTF-8"));
            out.flush();
            int status = conn.getResponseCode();
            // Status codes from 400 up carry their body on the error stream, and getInputStream
            // would throw for them.
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = body == null ? "" : readAll(body);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload: HTTP " + status + " " + text);
            }
            JSONObject result = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
            // Even an HTTP 200 fails when the JSON has a nonzero err_code. An empty body counts as
            // {}, so a successful answer with no key gets the requested key added.
            if (result.optInt("err_code", 0) != 0) {
                throw new IOException("upload: " + result.optString("err_msg"));
            }
            if (!result.has("key")) {
                result.put("key", key);
            }
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Builds one text part: boundary line, header, blank line, value and CRLF. A null value is
     * sent as an empty part.
     */
    private static String field(String name, String value) {
        return "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n";
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        // Closes the stream it was given and decodes all the bytes read as UTF-8.
        in.close();
        return bytes.toString("UTF-8");
    }
}
