/*
 * A thin wrapper over VoicePlayer's shared instance. Every call is forwarded to it, and this class
 * keeps no state except its own single instance, which is created lazily under a lock.
 */
package com.evlerix.im.manager;

/**
 * Plays voice attachments of class states. It drives the app's one {@link VoicePlayer}, so a clip
 * started here stops one started elsewhere.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    /**
     * Sets the listener for the clip played next.
     */
    public void setListener(VoicePlayer.PlayListener listener) {
        // The listener is stored on the shared VoicePlayer, so it replaces any listener that
        // another caller set there.
        VoicePlayer.getInstance().setListener(listener);
    }

    /**
     * The same as {@link #setListener}.
     */
    public void setPlayListener(VoicePlayer.PlayListener listener) {
        setListener(listener);
    }

    /**
     * Plays a local file; duration in seconds.
     */
    public void play(CharSequence path, int duration) {
        // Nothing is checked here; the path and duration go to VoicePlayer as given.
        VoicePlayer.getInstance().play(path, duration);
    }

    /**
     * Progress of a clip: seconds left, then completion.
     */
    public interface ProgressListener extends VoicePlayer.PlayListener {
    }
}
