/*
 * Resolves an attachment address to a local file and hands that path to a playback callback. The
 * cache path comes from CacheManager. If a non-empty file is already there, it is played at once
 * on the calling thread. Otherwise a download is queued on one worker thread, and the result is
 * posted to the main thread, where the callback plays it or a toast reports the failure. The
 * instance is shared, so all downloads run one after another.
 */
package com.evlerix.im.download;

import android.os.Handler;
import android.os.Looper;

import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.sdk.util.HttpHelper;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.voice.VoiceLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音等附件的下载：先查 CacheManager 的语音缓存，没有就经 HTTP 下载到缓存，
 * 然后在主线程把本地路径交给回调播放。
 */
public class FileDownloader {

    private static FileDownloader instance;

    /**
     * One thread runs the queued downloads in order. A second request for the same address waits
     * behind the first and then finds its file.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * 下载（或取缓存的）url，完成后在主线程调用 callback.play(本地路径)；下载失败时提示。
     */
    public void download(CharSequence url, final VoiceLoader.PlayCallback callback) {
        final String address = String.valueOf(url);
        final File file = new File(CacheManager.getInstance().getAudioPath(address));
        // A zero-length file counts as missing, so an empty leftover is fetched again instead of
        // being played.
        if (file.exists() && file.length() > 0) {
            callback.play(file.getPath());
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpHelper httpHelper = new HttpHelper();
                try {
                    // The check runs again on the worker because an earlier queued task for the
                    // same address may have written the file in the meantime. Only an IOException
                    // is caught here, and it leaves ok false.
                    ok = (file.exists() && file.length() > 0) || httpHelper.download(address, file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether the download succeeded or threw, so every HttpHelper
                    // created here is closed.
                    httpHelper.close();
                }
                // This is a final copy of the result, so the main-thread Runnable below can read
                // it.
                final boolean downloaded = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            callback.play(file.getPath());
                        } else {
                            ActivityNavigator.showToast("下载失败，请检查网络");
                        }
                    }
                });
            }
        });
    }
}
