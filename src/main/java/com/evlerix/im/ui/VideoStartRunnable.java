package com.evlerix.im.ui;

import android.net.Uri;

/**
 * Runnable to set URI to the video view, at same time, play it.
 */
class VideoStartRunnable implements Runnable {
    final VideoDownloadTaskV4 task;

    VideoStartRunnable(VideoDownloadTaskV4 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The steps run in order: hide loading, set the source, take focus, then start.
        task.activity.showLoading(false);
        task.activity.videoView.setVideoURI(Uri.fromFile(task.file));
        task.activity.videoView.requestFocus();
        task.activity.videoView.start();
    }
}
