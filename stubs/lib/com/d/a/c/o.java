/*
 * Stand-in for the upload SDK's progress handler `com.d.a.c.o` (obfuscated; the shape of
 * Qiniu's UpProgressHandler.progress(key, percent)), which is not available to this build.
 * The app's own uploader calls it with the upload key and the part done (0.0 .. 1.0).
 */
package com.d.a.c;

public interface o {
    void a(String key, double percent);
}
