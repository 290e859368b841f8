package com.evlerix.im.ui;

import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ApiRequester;

import java.io.File;

/**
 * Download task of video file for the video show activity. Play it after
 * downloaded.
 */
class VideoDownloadTaskV4 extends BaseTask {
    /**
     * The loading indicator is hidden in the success runnable, or on the UI thread when the
     * download fails.
     */
    final IMVideoShow_v4Activity activity;
    final String path;
    final File file;

    VideoDownloadTaskV4(IMVideoShow_v4Activity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    public void runTask() {
        // Download the video into the file.
        boolean ok = ApiRequester.download(path, file);
        // If the download fails, the loading indicator goes and the user is told.
        if (ok) {
            activity.runOnUiThread(new VideoStartRunnable(this));
        } else {
            activity.downloadFailed();
        }
    }
}
