/*
 * Adds a saved voice recording to the post being composed, passing its paths, MIME type and
 * duration with kind 2; video recordings pass kind 3.
 */
package com.evlerix.im.ui;

import com.evlerix.im.record.RecordCallback;

class PublishVoiceRecordCallback implements RecordCallback {

    final PublishAllStateActivity activity;

    PublishVoiceRecordCallback(PublishAllStateActivity host) {
        activity = host;
    }

    @Override
    public void onRecordSaved(String url, String localPath, String mime, String thumbPath, int duration) {
        activity.addAudioVideo(localPath, url, thumbPath, mime, duration, 2);
    }
}
