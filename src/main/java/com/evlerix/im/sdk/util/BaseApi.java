/*
 * Downloads an address into a file through HttpHelper with fixed timeouts; an IOException turns
 * into false.
 */
package com.evlerix.im.sdk.util;

import java.io.File;
import java.io.IOException;

/**
 * 接口请求的基类：文件下载
 */
public class BaseApi {

    /**
     * 下载地址的内容到文件（GET）。
     *
     * @return 下载完整写入文件时返回true
     */
    public static boolean download(String url, File file) {
        HttpHelper httpHelper = new HttpHelper();
        // The connect limit (20000) is set longer than the read limit (8000).
        httpHelper.setConnectTimeout(20000);
        httpHelper.setReadTimeout(8000);
        try {
            return httpHelper.download(url, file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // close() runs on success, on failure and on exceptions alike.
            httpHelper.close();
        }
    }
}
