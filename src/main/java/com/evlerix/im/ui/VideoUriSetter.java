package com.evlerix.im.ui;

import android.net.Uri;

/**
 * Runnable to set the downloaded file's URI to the video view.
 */
class VideoUriSetter implements Runnable {
    final VideoDownloadTask task;

    VideoUriSetter(VideoDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Plays the local copy, not the remote path.
        task.activity.videoView.setVideoURI(Uri.fromFile(task.file));
    }
}
