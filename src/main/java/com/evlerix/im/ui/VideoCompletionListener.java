package com.evlerix.im.ui;

import android.media.MediaPlayer;

/**
 * When play completed in video view, the activity goes back.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Reaching the end of playback closes the screen the same way as pressing back.
     */
    final IMVideoShow_v4Activity activity;

    VideoCompletionListener(IMVideoShow_v4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.onBackPressed();
    }
}
