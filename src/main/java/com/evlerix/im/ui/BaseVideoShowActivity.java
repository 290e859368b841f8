package com.evlerix.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ActivityNavigator;

import java.io.File;

/**
 * Full-screen video player: plays a "video_url" that is already a file:// uri, or downloads the
 * remote video into the cache first.
 */
abstract class BaseVideoShowActivity extends BaseActivity {
    final int layout;
    VideoView videoView;
    View loadingView;

    BaseVideoShowActivity(int layout) {
        this.layout = layout;
    }

    /** Sets the video view's listeners. */
    abstract void listen();

    /** Starts the task that downloads the video into the file and plays it. */
    abstract void download(String url, File file);

    void play(Uri uri) {
        videoView.setVideoURI(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        listen();

        // Without a url there is nothing to show, so the screen closes at once.
        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        if (url.startsWith("file://")) {
            showLoading(false);
            play(Uri.parse(url));
        } else {
            showLoading(true);
            // The file name comes from hashing the url, with an .mp4 suffix.
            download(url, new File(getCacheDir(), ChatIdCodec.hash(url) + ".mp4"));
        }
    }

    void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Called by the download task's thread when the download fails: hides the loading, says so. */
    void downloadFailed() {
        // Only the view change is posted to the UI thread, because this method runs on the
        // download thread; the toast is issued directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        });
        ActivityNavigator.showToast("下载失败，请检查网络");
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
