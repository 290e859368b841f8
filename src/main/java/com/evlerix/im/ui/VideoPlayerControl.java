package com.evlerix.im.ui;

import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportPerformer;

/**
 * Transport control of the video view inside an {@link IMVideoShowActivity},
 * e.g. play, pause, seek to a position, etc.
 */
class VideoPlayerControl extends TransportPerformer {
    /**
     * Every call goes straight to the activity's videoView.
     */
    final IMVideoShowActivity activity;

    VideoPlayerControl(IMVideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Hides the loading indicator before playback starts.
        activity.showLoading(false);
        activity.videoView.start();
    }

    @Override
    public void onStop() {
        activity.videoView.pause();
    }

    @Override
    public void onPause() {
        activity.videoView.pause();
    }

    @Override
    public long onGetDuration() {
        return activity.videoView.getDuration();
    }

    @Override
    public long onGetCurrentPosition() {
        return activity.videoView.getCurrentPosition();
    }

    /**
     * A position above Integer.MAX_VALUE ms does not survive the int cast.
     */
    @Override
    public void onSeekTo(long pos) {
        activity.videoView.seekTo((int) pos);
    }

    @Override
    public boolean onIsPlaying() {
        return activity.videoView.isPlaying();
    }

    @Override
    public int onGetBufferPercentage() {
        return activity.videoView.getBufferPercentage();
    }

    @Override
    public int onGetTransportControlFlags() {
        // Play, play/pause and stop always; pause when the view can pause; rewind and fast forward
        // when it can seek that way.
        int flags = TransportMediator.FLAG_KEY_MEDIA_PLAY | TransportMediator.FLAG_KEY_MEDIA_PLAY_PAUSE
                | TransportMediator.FLAG_KEY_MEDIA_STOP;
        if (activity.videoView.canPause()) {
            flags |= TransportMediator.FLAG_KEY_MEDIA_PAUSE;
        }
        if (activity.videoView.canSeekBackward()) {
            flags |= TransportMediator.FLAG_KEY_MEDIA_REWIND;
        }
        if (activity.videoView.canSeekForward()) {
            flags |= TransportMediator.FLAG_KEY_MEDIA_FAST_FORWARD;
        }
        return flags;
    }
}
