/*
 * Video player variant whose layout holds an IMVideoView. listen wires the view's back button, a
 * TransportMediator over VideoPlayerControl, and a prepared listener; download starts a
 * VideoDownloadTask. Every key event goes to the mediator first and reaches the activity's own
 * handling only when the mediator does not consume it.
 */
package com.evlerix.im.ui;

import android.media.MediaPlayer;
import android.support.v4.media.TransportMediator;
import android.view.KeyEvent;

import com.evlerix.im.R;
import com.evlerix.im.view.IMVideoView;

import java.io.File;

/**
 * Video player for systems before API 14: media keys reach it through a TransportMediator.
 */
public class IMVideoShowActivity extends BaseVideoShowActivity {
    TransportMediator transportMediator;

    public IMVideoShowActivity() {
        super(R.layout.activity_video_show);
    }

    @Override
    void listen() {
        ((IMVideoView) videoView).setBackClickListener(new VideoBackClickListener(this));
        transportMediator = new TransportMediator(this, new VideoPlayerControl(this));
        // VideoUriSetter only sets the downloaded file: playback starts once it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading view is hidden only once the player is ready, then playback starts.
                showLoading(false);
                videoView.start();
            }
        });
    }

    @Override
    void download(String url, File file) {
        new VideoDownloadTask(this, url, file).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The mediator is created in listen, so key handling depends on listen having run.
        return transportMediator.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
