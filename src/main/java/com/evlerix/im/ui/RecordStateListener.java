/*
 * Relays video-recording states to the chat screen: each callback sets the text of a status
 * TextView, and finished or sent recordings are handed to ChatPageActivity.
 */
package com.evlerix.im.ui;

import android.util.Log;
import android.widget.TextView;

import com.evlerix.im.R;

final class RecordStateListener implements RecordCallbacks.RecordStateCallback {
    final TextView statusView;
    final ChatPageActivity chatActivity;

    RecordStateListener(TextView tv, ChatPageActivity chat) {
        this.statusView = tv;
        this.chatActivity = chat;
    }

    @Override
    public void onRecordSlideCancel() {
        this.statusView.setText(R.string.video_record_cancel);
    }

    /**
     * Volume changes and the prepared state leave the status text as it is.
     */
    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onRecordPrepared() {

    }

    @Override
    public void onRecordCancelHint() {
        this.statusView.setText(R.string.video_record_cancel);
    }

    @Override
    public void onRecordFinished(String video, String thumbnail, int length) {
        // Only a positive length is sent; zero or less is only logged. Either way the status goes
        // back to the start text.
        if (length >0) {
            chatActivity.sendVideo(video, thumbnail, length);
        } else {
            Log.w("ImClient", "record time too short");
        }
        this.statusView.setText(R.string.video_record_start);
    }

    @Override
    public void onRecordRestart() {
        this.statusView.setText(R.string.video_record_restart);
    }

    @Override
    public void onRecordReady() {
        this.statusView.setText(R.string.video_record_start);
    }

    @Override
    public void onRecordSent (String path, int length) {
        chatActivity.handleRecordSent(path, length);
    }
}
