/*
 * Maps keys to cache file paths by hashing them with ChatIdCodec.hash into per-kind folders of the
 * app's cache directory, saves bitmaps there, and empties those folders. Every path lookup goes
 * through getDir(), which prefers external storage and creates the folder, so returned paths have
 * an existing parent. The singleton holds no state; only the two path lookups are instance
 * methods.
 */
package com.evlerix.im.sdk.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlerix.im.base.App;
import com.evlerix.im.sdk.image.ImageType;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 媒体的磁盘缓存：图片、语音和其他文件各一个目录，文件名是键（一般是地址）的散列。
 */
public class CacheManager {

    private static final String IMAGE_DIR = "image";
    private static final String AUDIO_DIR = "audio";
    private static final String FILE_DIR = "file";

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * 键对应的图片缓存文件路径（文件不一定存在）
     */
    public String getFilePath(CharSequence key) {
        // Key "abc" gives the image folder followed by 32 hex digits; the same key always gives
        // the same name.
        return getImageDir() + ChatIdCodec.hash(String.valueOf(key));
    }

    /**
     * 键对应的语音缓存文件路径（文件不一定存在）
     */
    public String getAudioPath(String key) {
        return getDir(AUDIO_DIR) + ChatIdCodec.hash(key);
    }

    /**
     * 图片缓存目录，以 "/" 结尾
     */
    public static String getImageDir() {
        return getDir(IMAGE_DIR);
    }

    /**
     * 按图片格式压缩保存位图；bitmap 为 null 时不做什么
     */
    public static void saveBitmap(File file, Bitmap bitmap, ImageType type) {
        if (bitmap == null) {
            return;
        }
        Bitmap.CompressFormat format;
        if (type == ImageType.PNG) {
            format = Bitmap.CompressFormat.PNG;
        } else if (type == ImageType.WEBP) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            // GIF, BMP, UNKNOWN and a null type all fall back to JPEG.
            format = Bitmap.CompressFormat.JPEG;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent folders are created; the result of mkdirs() is not checked.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 85 applies to JPEG and lossy WEBP; PNG is lossless and ignores it.
            bitmap.compress(format, 85, out);
        } catch (IOException e) {
            // Errors are only logged; the caller is not told whether the file was written.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void clearImageCache() {
        deleteChildren(new File(getDir(IMAGE_DIR)));
        // Image clearing also drops the in-memory copies, so old images are not shown from memory.
        ImageLoader.clearMemoryCache();
    }

    public static void clearAudioCache() {
        deleteChildren(new File(getDir(AUDIO_DIR)));
    }

    public static void clearFileCache() {
        deleteChildren(new File(getDir(FILE_DIR)));
    }

    private static String getDir(String name) {
        Context context = App.getInstance();
        // The external cache folder is null when shared storage is unavailable; the internal cache
        // folder is used then.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getPath() + File.separator;
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles() gives null for a missing folder or on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because a folder can only be deleted once it is empty; the top
                // folder itself is kept.
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
