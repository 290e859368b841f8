/*
 * Gives recordings a local file in the app's cache and a separate name to upload them under.
 */
package com.evlerix.im.record;

import android.content.Context;

import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.UserPrefs;

import java.io.File;

/**
 * Where recordings are kept, and the names they are uploaded under.
 */
public final class RecordFiles {

    private RecordFiles() {
    }

    /** A new file for a recording, in the app's cache. */
    public static File newFile(Context context, String suffix) {
        // Uses the external cache directory, falling back to the internal one when null is
        // returned, and puts files in its record subdirectory.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Files are named by the current millisecond, so two files made in the same millisecond
        // with the same suffix get the same name.
        return new File(dir, "rec_" + System.currentTimeMillis() + suffix);
    }

    /** A name of its own for the recording's upload, made like the names of uploaded pictures. */
    public static String uploadName(String suffix) {
        return ChatIdCodec.hash(UserPrefs.getUserId() + System.currentTimeMillis() + Math.random()) + suffix;
    }
}
