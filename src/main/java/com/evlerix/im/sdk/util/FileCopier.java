/*
 * Copies one file to another path, creating missing parent directories and streaming the bytes
 * through HttpHelper.copy; failures are printed and the partial target deleted, never reported to
 * the caller.
 */
package com.evlerix.im.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 逐字节复制文件
 */
public class FileCopier {

    /**
     * 把 from 复制到 to（覆盖），需要时建立目标目录；失败时删除不完整的目标文件。
     */
    public static void copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            HttpHelper.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Also runs when the source cannot be opened, so an existing target is removed even
            // though nothing was written to it.
            to.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
