/*
 * Reads the first bytes of a file so callers can tell image formats apart by their header,
 * returning however many of the HEADER_LENGTH bytes were available.
 */
package com.evlerix.im.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 文件工具
 */
public class FileUtil {

    /** 判断图片格式所需的文件头长度 */
    public static final int HEADER_LENGTH = 12;

    /**
     * 读出文件开头最多 12 个字节；文件不可读时返回空数组
     */
    public static byte[] readHeader(File file) {
        byte[] header = new byte[HEADER_LENGTH];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            // One read may return fewer bytes than asked, so the loop repeats until 12 bytes are
            // in or the stream ends; a 5-byte file gives a 5-byte array.
            while (read < header.length && (n = in.read(header, read, header.length - read)) != -1) {
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return read == header.length ? header : Arrays.copyOf(header, read);
    }
}
