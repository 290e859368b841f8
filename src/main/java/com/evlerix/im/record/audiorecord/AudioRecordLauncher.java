/*
 * Builds a small dialog with the inherited time label and record button stacked in its middle. It
 * also supplies the audio-only parts of the recording: an AMR narrow-band MediaRecorder set up
 * from the microphone, and what happens when recording cannot start. start() is the entry point;
 * it builds the launcher and shows its dialog.
 */
package com.evlerix.im.record.audiorecord;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlerix.im.record.RecordCallback;
import com.evlerix.im.record.RecordLauncher;

import java.io.File;

/**
 * Records a voice clip in a dialog: the button starts the recording and stops it (at the latest
 * after 60 seconds); a clip of at least one second goes to the {@link RecordCallback}.
 */
public class AudioRecordLauncher extends RecordLauncher {

    public static void start(Activity activity, RecordCallback callback) {
        new AudioRecordLauncher(activity, callback).dialog.show();
    }

    AudioRecordLauncher(Activity activity, RecordCallback callback) {
        // The super call passes the 60-second limit, the .amr extension, its MIME type and the
        // title; timeView, recordButton and dialog used below are inherited fields.
        super(activity, callback, new Dialog(activity), 60, ".amr", "audio/amr", "录音");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp is turned into pixels with the screen density and truncated, so density 2.75 gives
        // 55 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        timeView.setTextSize(24);
        layout.addView(timeView);
        layout.addView(recordButton);
        dialog.setTitle("录音");
        dialog.setContentView(layout);
    }

    @Override
    protected void configure(MediaRecorder mr, File file) throws Exception {
        // MediaRecorder needs this order: source, then output format, then encoder, then output
        // file; setting them out of order throws IllegalStateException.
        mr.setAudioSource(MediaRecorder.AudioSource.MIC);
        mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mr.setOutputFile(file.getPath());
    }

    @Override
    protected void cannotRecord() {
        // The dialog is dismissed after the toast, so a failed start leaves nothing open.
        Toast.makeText(activity, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
