package com.evlerix.im.ui;

import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ApiRequester;

import java.io.File;

/**
 * Download task of video file for the video show activity. Sets it on the
 * video view after downloaded.
 */
class VideoDownloadTask extends BaseTask {
    /**
     * The file is created at the given location and then played from there.
     */
    final IMVideoShowActivity activity;
    final String path;
    final File file;

    VideoDownloadTask(IMVideoShowActivity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    public void runTask() {
        // Download the video into the file.
        boolean ok = ApiRequester.download(path, file);
        if (ok) {
            // Set the URI to the video view.
            activity.runOnUiThread(new VideoUriSetter(this));
        } else {
            activity.downloadFailed();
        }
    }
}
