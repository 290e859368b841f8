/*
 * Adds a saved video recording to the post being composed, passing its paths, MIME type and
 * duration with kind 3; voice recordings pass kind 2.
 */
package com.evlerix.im.ui;

import com.evlerix.im.record.RecordCallback;

class PublishVideoRecordCallback implements RecordCallback {

    final PublishAllStateActivity activity;

    PublishVideoRecordCallback(PublishAllStateActivity host) {
        activity = host;
    }

    @Override
    public void onRecordSaved(String url, String localPath, String mime, String thumbPath, int duration) {
        activity.addAudioVideo(localPath, url, thumbPath, mime, duration, 3);
    }
}
