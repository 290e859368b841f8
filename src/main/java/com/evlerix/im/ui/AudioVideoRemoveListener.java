/*
 * Hands the bound audioVideoView, not the clicked view, to
 * LocalImageRemoveListener.removeAttachment, passing false as the flag.
 */
package com.evlerix.im.ui;

import android.view.View;

/**
 * Remove button of the voice or video attachment on the publish screen; the view is tagged with
 * the attachment's url.
 */
class AudioVideoRemoveListener implements View.OnClickListener {
    final PublishAllStateActivity activity;
    final View audioVideoView;

    AudioVideoRemoveListener(PublishAllStateActivity activity, View audioVideoView) {
        this.activity = activity;
        this.audioVideoView = audioVideoView;
    }

    @Override
    public void onClick(View v) {
        LocalImageRemoveListener.removeAttachment(activity, audioVideoView, false);
    }
}
