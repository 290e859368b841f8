package com.evlerix.im.record.audiorecord;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerix.im.record.RecordCallback;
import com.evlerix.im.record.RecordFiles;

import java.io.File;

/**
 * Records a voice clip in a dialog: the button starts the recording and stops it (at the latest
 * after 60 seconds); a clip of at least one second goes to the {@link RecordCallback}.
 */
public class AudioRecordLauncher implements View.OnClickListener, DialogInterface.OnDismissListener {

    static final int MAX_SECONDS = 60;
    static final String MIME = "audio/amr";

    final Activity activity;
    final RecordCallback callback;
    final Dialog dialog;
    final TextView timeView;
    final Button recordButton;
    final Handler handler = new Handler(Looper.getMainLooper());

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
        new AudioRecordLauncher(activity, callback).dialog.show();
    }

    AudioRecordLauncher(Activity activity, RecordCallback callback) {
        this.activity = activity;
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        timeView = new TextView(activity);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextSize(24);
        timeView.setText("0 S");
        recordButton = new Button(activity);
        recordButton.setText("开始录音");
        recordButton.setOnClickListener(this);
        layout.addView(timeView);
        layout.addView(recordButton);
        dialog = new Dialog(activity);
        dialog.setTitle("录音");
        dialog.setContentView(layout);
        dialog.setOnDismissListener(this);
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
        file = RecordFiles.newFile(activity, ".amr");
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mr.setOutputFile(file.getPath());
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            Log.w("AudioRecordLauncher", "cannot record", e);
            mr.release();
            Toast.makeText(activity, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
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

    /** Stops the recording; true if a file was recorded. */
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
        return ok;
    }

    void stopAndSave() {
        int seconds = Math.min(elapsedSeconds(), MAX_SECONDS);
        boolean ok = stopRecording();
        dialog.dismiss();
        if (!ok || seconds < 1 || file == null || !file.exists()) {
            Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
            if (file != null) {
                file.delete();
            }
            return;
        }
        callback.onRecordSaved(RecordFiles.uploadName(".amr"), file.getPath(), MIME, null, seconds);
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // Dismissed while recording (back key, outside touch): the clip is dropped.
        if (recorder != null) {
            stopRecording();
            if (file != null) {
                file.delete();
            }
        }
    }
}
