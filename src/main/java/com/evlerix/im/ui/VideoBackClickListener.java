package com.evlerix.im.ui;

import com.evlerix.im.view.IMVideoView;

/**
 * Back-click listener for an {@link IMVideoShowActivity}: pauses video view
 * if it's playing and goes back to the previous activity.
 */
class VideoBackClickListener implements IMVideoView.BackClickListener {
    final IMVideoShowActivity activity;

    VideoBackClickListener(IMVideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackClick() {
        // Pauses first so playback does not go on while the activity goes back.
        if (activity.videoView.isPlaying()) {
            activity.videoView.pause();
        }
        activity.onBackPressed();
    }
}
