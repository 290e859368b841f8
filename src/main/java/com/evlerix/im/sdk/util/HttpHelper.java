/*
 * Performs form POSTs and file downloads over HttpURLConnection, first rewriting each address
 * through resolveUrl. An instance holds at most one live connection: open() disconnects the
 * previous one before connecting and close() releases the last, so one instance serves one request
 * at a time and callers close it when done. Non-2xx responses become IOExceptions through
 * checkStatus, and the static copy loop is shared with FileCopier.
 */
package com.evlerix.im.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求：表单 POST（UTF-8）与 GET 下载到文件。
 * <p>
 * 设置了系统属性 {@code evlerix.server}（例如 "http://127.0.0.1:8080"）时，每个请求地址的
 * 协议、主机和端口都换成它的值，代码里的地址常量不变。
 */
public class HttpHelper {

    /** 替换请求服务器的系统属性 */
    public static final String SERVER_PROPERTY = "evlerix.server";

    private static final String CHARSET = "UTF-8";

    /**
     * Default timeouts in milliseconds; the setters only affect connections opened after they are
     * called.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 8000;
    private HttpURLConnection connection;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    /**
     * 把地址的协议、主机和端口换成系统属性 evlerix.server 的值；未设置或地址不是 http(s) 时原样返回。
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().length() == 0) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int end = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    /**
     * 以表单（application/x-www-form-urlencoded, UTF-8）POST 参数，返回响应正文。
     */
    public String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in map iteration order; a null value is sent as an
                // empty value, so {a=null} becomes "a=".
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), CHARSET));
                body.append('=');
                String value = entry.getValue();
                body.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
            }
        }
        byte[] data = body.toString().getBytes(CHARSET);

        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // The body is encoded fully before connecting so its exact byte length can be declared and
        // streamed without the connection buffering it.
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        // The status is read only after the body is written, since asking for the response code
        // sends the request and waits for the reply.
        checkStatus(conn);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            return new String(buffer.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * GET 地址的内容写入文件；先写临时文件，完整后再改名，失败时不留下残缺文件。
     */
    public boolean download(String url, File dest) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        // A failing status throws before any directory or temporary file is created.
        checkStatus(conn);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temporary name is dest's path plus ".tmp", in the same directory as dest, so the
        // final rename stays within one directory.
        File temp = new File(dest.getPath() + ".tmp");
        InputStream in = conn.getInputStream();
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        } finally {
            in.close();
        }
        if (dest.exists()) {
            dest.delete();
        }
        // Returns false rather than throwing when the rename fails; the temporary file is then
        // left in place.
        return temp.renameTo(dest);
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        close();
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        connection = conn;
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " " + conn.getURL());
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
