package com.evlerix.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.ChatIdCodec;

import java.io.File;

/**
 * Full-screen video player (API 14 and later): plays a "video_url" that is already a file:// uri,
 * or downloads the remote video into the cache first. A touch or the end of the video closes it.
 */
public class IMVideoShow_v4Activity extends BaseActivity {
    VideoView videoView;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show_v4);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnTouchListener(new VideoTouchListener(this));

        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        if (url.startsWith("file://")) {
            showLoading(false);
            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
            videoView.start();
        } else {
            showLoading(true);
            File file = new File(getCacheDir(), ChatIdCodec.hash(url) + ".mp4");
            new VideoDownloadTaskV4(this, url, file).start();
        }
    }

    void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
