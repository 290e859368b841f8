/*
 * Two-level cache of state lists: a static map from file name to list, backed by one serialized
 * file per user and key in the app's cache directory. getStates tries memory first, then the file,
 * and keeps what it read from the file in memory. putStates writes to both. Both methods are
 * synchronized on the class, so the map and the files are changed by one thread at a time. Lists
 * are copied going in and coming out, so callers that add or remove entries leave the cache as it
 * was.
 */
package com.evlerix.im.base;

import android.content.Context;
import android.os.Environment;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.util.UserPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级动态缓存：最近一次从服务器取到的动态列表（按 "all" 或班级 id 分开），
 * 在内存中保存一份，同时写入文件，断网或重启后仍可读取。
 */
public class StateCache {

    private static final String CACHE_DIR = "class_states";
    private static final String IMAGE_DIR = "state_images";

    /**
     * Keyed by the full file name, which includes the user id, so a different user never gets
     * another user's memory entry.
     */
    private static final HashMap<String, ArrayList<ClassState>> memory = new HashMap<String, ArrayList<ClassState>>();

    /**
     * Returns null when nothing was cached for the key (in memory or on disk) for the current user.
     */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<ClassState> getStates(String key) {
        String name = fileName(key);
        ArrayList<ClassState> states = memory.get(name);
        if (states != null) {
            // A copy is returned so the caller can reorder or trim its list without altering the
            // cached one.
            return new ArrayList<ClassState>(states);
        }
        File file = new File(getCacheDirectory(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The file is expected to hold the ArrayList written by putStates, and the cast is
            // unchecked.
            states = (ArrayList<ClassState>) in.readObject();
            // Keeping the loaded list in memory lets the next call skip the disk.
            memory.put(name, states);
            return new ArrayList<ClassState>(states);
        } catch (Exception e) {
            // An unreadable file is dropped, so the next put writes a fresh one.
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static synchronized void putStates(String key, ArrayList<ClassState> states) {
        // A null list is ignored, leaving any earlier cache in place.
        if (states == null) {
            return;
        }
        String name = fileName(key);
        // The cached copy is separate from the caller's list, which may change afterwards.
        ArrayList<ClassState> copy = new ArrayList<ClassState>(states);
        // Memory is updated before the write, so this run reads the new list even if the write
        // fails.
        memory.put(name, copy);
        File file = new File(getCacheDirectory(), name);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(copy);
        } catch (Exception e) {
            // The memory copy still serves this run.
            closeQuietly(out);
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            // The partial file is removed so a later getStates does not try to read a truncated
            // object.
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Directory for photos taken while publishing a state, ending with a separator. It lies on
     * external storage when mounted, so the camera app can write into it.
     */
    public static String getImageDirectory() {
        Context context = App.getContext();
        File dir = null;
        // getExternalFilesDir can return null even when storage reports mounted, hence the null
        // check below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(IMAGE_DIR);
        }
        if (dir == null) {
            // Falls back to the internal app files directory.
            dir = new File(context.getFilesDir(), IMAGE_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static File getCacheDirectory() {
        // Lives under getCacheDir, which the system may clear when space is low, so the file copy
        // can vanish between runs.
        File dir = new File(App.getContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * One file per user and key; characters outside [A-Za-z0-9_-] are replaced.
     */
    private static String fileName(String key) {
        String raw = UserPrefs.getUserId() + "_" + (key == null ? "" : key);
        // For example, user 42 with key "all" gives "42_all.cache", key "a b/c" gives
        // "42_a_b_c.cache", and a null key gives "42_.cache".
        return raw.replaceAll("[^A-Za-z0-9_\\-]", "_") + ".cache";
    }

    /**
     * Accepts null and ignores any close error.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
