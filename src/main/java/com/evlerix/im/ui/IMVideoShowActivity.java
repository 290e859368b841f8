package com.evlerix.im.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.TransportMediator;
import android.view.KeyEvent;
import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.view.IMVideoView;

import java.io.File;

/**
 * Full-screen video player for systems before API 14: plays a "video_url" that is already a
 * file:// uri, or downloads the remote video into the cache first. Media keys reach the player
 * through a TransportMediator.
 */
public class IMVideoShowActivity extends BaseActivity {
    IMVideoView videoView;
    View loadingView;
    TransportMediator transportMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        videoView = (IMVideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        videoView.setBackClickListener(new VideoBackClickListener(this));
        transportMediator = new TransportMediator(this, new VideoPlayerControl(this));
        // VideoUriSetter only sets the downloaded file: playback starts once it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showLoading(false);
                videoView.start();
            }
        });

        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        if (url.startsWith("file://")) {
            showLoading(false);
            videoView.setVideoURI(Uri.parse(url));
        } else {
            showLoading(true);
            File file = new File(getCacheDir(), ChatIdCodec.hash(url) + ".mp4");
            new VideoDownloadTask(this, url, file).start();
        }
    }

    void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return transportMediator.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
