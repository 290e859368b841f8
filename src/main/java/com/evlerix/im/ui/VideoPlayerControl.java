package com.evlerix.im.ui;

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
        // The base is 44, or 60 when pausable; seek support adds 2 and 0x40. With all three true:
        // 60 | 2 | 0x40 = 126.
        int flags = 44;
        if (activity.videoView.canPause()) {
            flags = 60;
        }
        if (activity.videoView.canSeekBackward()) {
            flags |= 2;
        }
        if (activity.videoView.canSeekForward()) {
            flags |= 0x40;
        }
        return flags;
    }
}
