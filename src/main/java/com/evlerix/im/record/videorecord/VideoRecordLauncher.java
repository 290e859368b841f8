/*
 * Shows the camera preview full screen with the inherited time label and record button under it,
 * and supplies the camera-based parts of the recording flow. The camera's life follows the preview
 * surface: it is opened when the surface is created and released when the surface is destroyed or
 * the dialog is dismissed. While recording, the camera is unlocked and handed to the
 * MediaRecorder. It is locked again when recording fails or the recorder is released. Once a clip
 * is done, thumbnail() writes a JPEG still next to it.
 */
package com.evlerix.im.record.videorecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlerix.im.record.RecordCallback;
import com.evlerix.im.record.RecordLauncher;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video in a full-screen dialog with the camera's preview: the button starts the
 * recording and stops it (at the latest after 10 seconds). A video of at least one second goes to
 * the {@link RecordCallback}, with a still picture of it.
 */
public class VideoRecordLauncher extends RecordLauncher implements SurfaceHolder.Callback {

    /**
     * Also sets the recorder's own maximum duration in configure().
     */
    static final int MAX_SECONDS = 10;

    final SurfaceView preview;
    /**
     * Null until surfaceCreated() succeeds and again after releaseCamera(); startRecording() does
     * nothing while it is null.
     */
    Camera camera;

    public static void start(Activity activity, RecordCallback callback) {
        new VideoRecordLauncher(activity, callback).dialog.show();
    }

    @SuppressWarnings("deprecation")
    VideoRecordLauncher(Activity activity, RecordCallback callback) {
        super(activity, callback, new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen),
                MAX_SECONDS, ".mp4", "video/mp4", "录像");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(0xff000000);
        preview = new SurfaceView(activity);
        // Push buffers are what older Android versions need for a camera preview surface; newer
        // versions ignore the setting, which is deprecated, hence the suppressed warning.
        preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        preview.getHolder().addCallback(this);
        timeView.setTextColor(0xffffffff);
        // Height 0 with weight 1 lets the preview take all the height the label and button leave.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(timeView);
        layout.addView(recordButton);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() gives null when there is no back-facing camera; that case becomes an
            // exception so both failures take the same path below.
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            // Turns the preview 90 degrees for a portrait screen; configure() puts the same
            // rotation hint on the recorded file.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.w("VideoRecordLauncher", "cannot open the camera", e);
            // Frees a camera that opened but failed later, so the dialog closes without holding
            // it.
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
            // A recording in progress is stopped before the camera goes away, since the recorder
            // is using it.
            stopRecording();
        }
        releaseCamera();
    }

    @Override
    protected void startRecording() {
        if (camera != null) {
            super.startRecording();
        }
    }

    @Override
    protected void configure(MediaRecorder mr, File file) throws Exception {
        // The camera must be unlocked before MediaRecorder.setCamera(); recorderReleased() and
        // cannotRecord() lock it again.
        camera.unlock();
        mr.setCamera(camera);
        mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile sets the output format, encoders and frame size at once, so it comes after
        // both sources and replaces separate format and encoder calls.
        mr.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        mr.setOrientationHint(90);
        // 10 * 1000 + 500 = 10500 ms, half a second past MAX_SECONDS.
        mr.setMaxDuration(MAX_SECONDS * 1000 + 500);
        mr.setOutputFile(file.getPath());
        mr.setPreviewDisplay(preview.getHolder().getSurface());
    }

    @Override
    protected void cannotRecord() {
        // Locks the camera back to this process so the preview can go on; unlike the audio
        // launcher, the dialog is not dismissed here.
        recorderReleased();
        Toast.makeText(activity, "无法录像，请检查相机和录音权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void recorderReleased() {
        if (camera != null) {
            try {
                // lock() throws if the camera is held elsewhere; that failure is ignored.
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** A still picture of the video next to it (.jpg); null if none could be made. */
    @Override
    protected String thumbnail(File video) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // The still is saved as the video's full path plus .jpg, so clip.mp4 gives clip.mp4.jpg.
        File thumb = new File(video.getPath() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            // JPEG quality 85 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumb.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on both paths after the return value has been computed; the bitmap is not used
            // after this point.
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
                // stopPreview() may throw if the camera is in a bad state; release() must still
                // run.
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            // Setting null makes repeated calls harmless, since both surfaceDestroyed() and
            // onDismiss() call this.
            camera = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // The camera is also released here, in case the dialog goes away before the surface is
        // destroyed.
        super.onDismiss(d);
        releaseCamera();
    }
}
