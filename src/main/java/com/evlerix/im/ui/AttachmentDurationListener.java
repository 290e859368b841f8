/*
 * Keeps a voice attachment's duration label in step with playback: progress shows the reported
 * value, and completion restores the attachment's full duration.
 */
package com.evlerix.im.ui;

import android.widget.TextView;

import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;

class AttachmentDurationListener implements VoicePlayer.PlayListener {
    AttachmentDurationListener(ClassStateDetailActivity.AttachmentClickListener clickListener, TextView durationView, AttachmentItem attachment) {
        this.clickListener = clickListener;
        this.durationView = durationView;
        this.attachment = attachment;
    }

    @Override
    public void onProgress(int duration) {
        // The label may be null, so both callbacks skip the update instead of failing.
        if (this.durationView != null) {
            this.durationView.setText(duration + " S");
        }
    }

    @Override
    public void onComplete() {
    	if (this.durationView != null) {
            // After playback ends, a stored duration of 12 shows as "12 S" again.
            this.durationView.setText(this.attachment.duration + " S");
        }
    }

    final ClassStateDetailActivity.AttachmentClickListener clickListener;
    final TextView durationView;
    final AttachmentItem attachment;
}
