/*
 * Voice playback for an attachment already on the device; it adds nothing to
 * AttachmentDurationListener and only hands the click listener, duration label and attachment to
 * it.
 */
package com.evlerix.im.ui;

import android.widget.TextView;

import com.evlerix.im.model.AttachmentItem;

/**
 * Playback of a voice attachment that is already on the device: the duration label counts the
 * seconds as AttachmentDurationListener does.
 */
class LocalAudioPlayListener extends AttachmentDurationListener {
    LocalAudioPlayListener(ClassStateDetailActivity.AttachmentClickListener clickListener,
            TextView durationView, AttachmentItem attachment) {
        super(clickListener, durationView, attachment);
    }
}
