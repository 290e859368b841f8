/*
 * Drives one recording session in a dialog: a click starts recording, or stops and saves it when a
 * recording is already running. A main-thread ticker updates the seconds shown and stops the
 * recording at the limit. Subclasses supply configure and cannotRecord and may override
 * recorderReleased and thumbnail. A non-null recorder marks a recording in progress, and
 * stopRecording clears it before the dialog is dismissed so that onDismiss does not delete a saved
 * file.
 */
package com.evlerix.im.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * What the voice and the video recording dialogs share: the button starts a {@link MediaRecorder}
 * and stops it (at the latest after maxSeconds), the time view counts the seconds, and a recording
 * of at least one second goes to the {@link RecordCallback}.
 */
public abstract class RecordLauncher implements View.OnClickListener, DialogInterface.OnDismissListener {

    protected final Activity activity;
    final RecordCallback callback;
    protected final Dialog dialog;
    protected final TextView timeView;
    protected final Button recordButton;
    final int maxSeconds;
    final String suffix;
    final String mime;
    final String what;
    /**
     * Bound to the main looper, so the ticker runs on the same thread as clicks and dismissals,
     * and they need no locking.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    protected MediaRecorder recorder;
    File file;
    long startTime;

    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int seconds = elapsedSeconds();
            timeView.setText(seconds + " S");
            if (seconds >= maxSeconds) {
                stopAndSave();
            } else {
                // Ticks every half second, so the count shown is never more than about half a
                // second behind.
                handler.postDelayed(this, 500);
            }
        }
    };

    /** @param what "录音" or "录像", in the button's and the messages' texts */
    protected RecordLauncher(Activity activity, RecordCallback callback, Dialog dialog, int maxSeconds,
            String suffix, String mime, String what) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
        this.maxSeconds = maxSeconds;
        this.suffix = suffix;
        this.mime = mime;
        this.what = what;
        timeView = new TextView(activity);
        timeView.setGravity(Gravity.CENTER);
        timeView.setText("0 S");
        recordButton = new Button(activity);
        recordButton.setText("开始" + what);
        recordButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    /** Sets the recorder's sources, format and output file, before prepare(). */
    protected abstract void configure(MediaRecorder mr, File file) throws Exception;

    /** The recorder could not start (it is released already). */
    protected abstract void cannotRecord();

    /** The recorder has been stopped and released. */
    protected void recorderReleased() {
    }

    /** A still picture of the recording for the callback; null if none. */
    protected String thumbnail(File file) {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecording();
        } else {
            stopAndSave();
        }
    }

    protected void startRecording() {
        // If configure, prepare or start throws, the recorder is released, cannotRecord is called
        // and recorder stays null, so the next click tries again.
        file = RecordFiles.newFile(activity, suffix);
        MediaRecorder mr = new MediaRecorder();
        try {
            configure(mr, file);
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "cannot record", e);
            mr.release();
            cannotRecord();
            return;
        }
        recorder = mr;
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止并添加");
        handler.post(ticker);
    }

    int elapsedSeconds() {
        // Integer division truncates, so 1999 ms counts as 1 second.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /** Stops the recording; true if a file was recorded. */
    protected boolean stopRecording() {
        // The ticker is removed first so it cannot fire again after the recorder is gone.
        handler.removeCallbacks(ticker);
        if (recorder == null) {
            return false;
        }
        MediaRecorder mr = recorder;
        recorder = null;
        boolean ok = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
            // when it is stopped right after start; the recorder is released either way.
            mr.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mr.release();
        recorderReleased();
        return ok;
    }

    void stopAndSave() {
        // Measured before stopping and capped at maxSeconds, so with a 60-second limit a tick at
        // 60.4 s saves 60.
        int seconds = Math.min(elapsedSeconds(), maxSeconds);
        boolean ok = stopRecording();
        // Dismissing runs onDismiss, which sees recorder already null and keeps the file.
        dialog.dismiss();
        // A recording under one second, a failed stop or a missing file shows the too-short
        // message and deletes whatever was written.
        if (!ok || seconds < 1 || file == null || !file.exists()) {
            Toast.makeText(activity, what + "时间太短", Toast.LENGTH_SHORT).show();
            if (file != null) {
                file.delete();
            }
            return;
        }
        callback.onRecordSaved(RecordFiles.uploadName(suffix), file.getPath(), mime, thumbnail(file), seconds);
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // Dismissed while recording (back key, outside touch): the recording is dropped.
        if (recorder != null) {
            stopRecording();
            if (file != null) {
                file.delete();
            }
        }
    }
}
