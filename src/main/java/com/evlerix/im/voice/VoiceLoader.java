/*
 * Holds only the PlayCallback contract; the private constructor means no instance is ever made.
 */
package com.evlerix.im.voice;

/**
 * Voice clips are played from a local file: a remote clip is first downloaded
 * (download.FileDownloader) and then handed to a {@link PlayCallback}.
 */
public class VoiceLoader {

    private VoiceLoader() {
    }

    /**
     * Called once the clip is on this device, with its local path.
     */
    public interface PlayCallback {
        void play(String path);
    }
}
