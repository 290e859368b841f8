/*
 * Video player variant for the v4 layout: listen sets completion and touch listeners, play lets
 * the base class set the uri and then starts at once, and downloads run through
 * VideoDownloadTaskV4.
 */
package com.evlerix.im.ui;

import android.net.Uri;

import com.evlerix.im.R;

import java.io.File;

/**
 * Video player for API 14 and later: a touch or the end of the video closes it.
 */
public class IMVideoShow_v4Activity extends BaseVideoShowActivity {

    public IMVideoShow_v4Activity() {
        super(R.layout.activity_video_show_v4);
    }

    @Override
    void listen() {
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnTouchListener(new VideoTouchListener(this));
    }

    @Override
    void play(Uri uri) {
        // The base class sets the uri first; focus and start follow straight after, without
        // waiting for a prepared callback.
        super.play(uri);
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    void download(String url, File file) {
        new VideoDownloadTaskV4(this, url, file).start();
    }
}
