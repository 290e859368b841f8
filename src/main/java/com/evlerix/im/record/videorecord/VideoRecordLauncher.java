package com.evlerix.im.record.videorecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerix.im.record.RecordCallback;
import com.evlerix.im.record.RecordFiles;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video in a full-screen dialog with the camera's preview: the button starts the
 * recording and stops it (at the latest after 10 seconds). A video of at least one second goes to
 * the {@link RecordCallback}, with a still picture of it.
 */
public class VideoRecordLauncher implements View.OnClickListener, SurfaceHolder.Callback,
        DialogInterface.OnDismissListener {

    static final int MAX_SECONDS = 10;
    static final String MIME = "video/mp4";
    static final String TAG = "VideoRecordLauncher";

    final Activity activity;
    final RecordCallback callback;
    final Dialog dialog;
    final SurfaceView preview;
    final TextView timeView;
    final Button recordButton;
    final Handler handler = new Handler(Looper.getMainLooper());

    Camera camera;
    MediaRecorder recorder;
    File file;
    long startTime;

    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int seconds = elapsedSeconds();
            timeView.setText(seconds + " S");
            if (seconds >= MAX_SECONDS) {
                stopAndSave();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    public static void start(Activity activity, RecordCallback callback) {
        new VideoRecordLauncher(activity, callback).dialog.show();
    }

    @SuppressWarnings("deprecation")
    VideoRecordLauncher(Activity activity, RecordCallback callback) {
        this.activity = activity;
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(0xff000000);
        preview = new SurfaceView(activity);
        preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        preview.getHolder().addCallback(this);
        timeView = new TextView(activity);
        timeView.setTextColor(0xffffffff);
        timeView.setGravity(Gravity.CENTER);
        timeView.setText("0 S");
        recordButton = new Button(activity);
        recordButton.setText("开始录像");
        recordButton.setOnClickListener(this);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(timeView);
        layout.addView(recordButton);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "cannot open the camera", e);
            releaseCamera();
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (recorder != null) {
            stopRecording();
        }
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecording();
        } else {
            stopAndSave();
        }
    }

    void startRecording() {
        if (camera == null) {
            return;
        }
        file = RecordFiles.newFile(activity, ".mp4");
        MediaRecorder mr = new MediaRecorder();
        try {
            camera.unlock();
            mr.setCamera(camera);
            mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mr.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mr.setOrientationHint(90);
            mr.setMaxDuration(MAX_SECONDS * 1000 + 500);
            mr.setOutputFile(file.getPath());
            mr.setPreviewDisplay(preview.getHolder().getSurface());
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot record", e);
            mr.release();
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
            Toast.makeText(activity, "无法录像，请检查相机和录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = mr;
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止并添加");
        handler.post(ticker);
    }

    int elapsedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    boolean stopRecording() {
        handler.removeCallbacks(ticker);
        if (recorder == null) {
            return false;
        }
        MediaRecorder mr = recorder;
        recorder = null;
        boolean ok = true;
        try {
            mr.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mr.release();
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
        return ok;
    }

    void stopAndSave() {
        int seconds = Math.min(elapsedSeconds(), MAX_SECONDS);
        boolean ok = stopRecording();
        dialog.dismiss();
        if (!ok || seconds < 1 || file == null || !file.exists()) {
            Toast.makeText(activity, "录像时间太短", Toast.LENGTH_SHORT).show();
            if (file != null) {
                file.delete();
            }
            return;
        }
        callback.onRecordSaved(RecordFiles.uploadName(".mp4"), file.getPath(), MIME,
                saveThumbnail(file), seconds);
    }

    /** A still picture of the video next to it (.jpg); null if none could be made. */
    static String saveThumbnail(File video) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(video.getPath() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumb.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (recorder != null) {
            stopRecording();
            if (file != null) {
                file.delete();
            }
        }
        releaseCamera();
    }
}
