/*
 * Keeps at most one MediaPlayer, created fresh for each play call, and drives a seconds countdown
 * on a main-thread handler. play always calls stop first, so starting a clip ends the previous one
 * through finish, which clears the path and fires onComplete on the listener captured when that
 * clip started. The ticker and the completion callback both rely on stop nulling mediaPlayer
 * before anything else, so late callbacks find nothing to do. getInstance hands out the shared
 * player, while the package-private constructor lets code in the same package build separate ones.
 */
package com.evlerix.im.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's one voice clip player. Playing a clip stops the one before it (whose listener is then
 * told it completed); playing the clip that is already playing stops it. While a clip plays, its
 * listener is told once a second how many seconds are left.
 */
public class VoicePlayer {

    private static final String TAG = "VoicePlayer";
    private static VoicePlayer instance;

    /**
     * Bound to the main looper, so ticker runs and progress callbacks happen on the UI thread
     * whichever thread called play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /** The listener for the next clip played. */
    private PlayListener listener;
    /** The listener of the clip now playing. */
    private PlayListener activeListener;
    private String currentPath;
    private int totalSeconds;
    private int elapsedSeconds;

    /**
     * Counts one second per run, reports the seconds left floored at 0 and reschedules itself.
     * Example: totalSeconds 3 gives 3 at start, then 2, 1, 0, and 0 again each second until the
     * clip ends or is stopped.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            elapsedSeconds++;
            int left = totalSeconds - elapsedSeconds;
            if (left < 0) {
                left = 0;
            }
            if (activeListener != null) {
                activeListener.onProgress(left);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    VoicePlayer() {
    }

    /**
     * Sets the listener for the clip played next; a clip already playing keeps its own listener.
     */
    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Plays a local file. duration is the clip's length in seconds (0 or less: read from the file).
     */
    public void play(CharSequence path, int duration) {
        String file = path == null ? null : path.toString();
        // Worked out before stop, because stop clears both mediaPlayer and currentPath; playing
        // the same path again while it plays therefore acts as a toggle that only stops it.
        boolean samePath = isPlaying() && file != null && file.equals(currentPath);
        stop();
        if (samePath || TextUtils.isEmpty(file)) {
            return;
        }
        // The listener is captured now, so a later setListener call does not redirect this clip's
        // callbacks.
        activeListener = listener;
        currentPath = file;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file);
            // prepare blocks until the file is ready; on any failure the player is released and
            // finish still calls onComplete, so the listener is never left waiting.
            player.prepare();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + file, e);
            player.release();
            finish();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer = player;
        // Example: with no duration given, a 2500 ms file gives 2; an 800 ms file gives 0, which
        // is raised to 1.
        totalSeconds = duration > 0 ? duration : Math.max(1, player.getDuration() / 1000);
        elapsedSeconds = 0;
        player.start();
        if (activeListener != null) {
            activeListener.onProgress(totalSeconds);
        }
        // The first tick comes one second after start, right after the full length was reported.
        handler.postDelayed(ticker, 1000);
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /**
     * Stops the clip now playing, if any, and tells its listener it completed.
     */
    public void stop() {
        // The ticker is removed first, so no onProgress arrives after onComplete.
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // Cleared before the player is stopped, so isPlaying is already false when the
            // listener's onComplete runs and a play call from inside it starts cleanly.
            mediaPlayer = null;
            try {
                // stop can throw IllegalStateException in some player states; release runs either
                // way.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            finish();
        }
    }

    private void finish() {
        PlayListener done = activeListener;
        activeListener = null;
        currentPath = null;
        if (done != null) {
            done.onComplete();
        }
    }

    /**
     * Follows a clip's playback.
     */
    public interface PlayListener {
        /** Seconds left of the clip. */
        void onProgress(int duration);

        /** The clip ended, was stopped or could not play. */
        void onComplete();
    }
}
