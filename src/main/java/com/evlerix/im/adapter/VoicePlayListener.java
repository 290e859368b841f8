/*
 * Receives progress and completion from VoicePlayer and writes seconds into the cell's time view.
 * For example, progress 7 shows "7 S", and completion resets the view to the full duration, such
 * as "30 S".
 */
package com.evlerix.im.adapter;

import android.widget.TextView;

import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;

/**
 * Shows the playback time of a class-state voice attachment in its cell, and its full length again
 * when playback ends.
 */
class VoicePlayListener implements VoicePlayer.PlayListener {
    final ClassStateAdapter.AttachmentClickListener clickListener;
    final TextView timeView;
    final AttachmentItem item;

    VoicePlayListener(ClassStateAdapter.AttachmentClickListener clickListener, TextView timeView, AttachmentItem item) {
        this.clickListener = clickListener;
        this.timeView = timeView;
        this.item = item;
    }

    @Override
    public void onProgress(int duration) {
        // The time view may be null, and then the callbacks change nothing on screen.
        if (timeView != null) {
            timeView.setText(duration + " S");
        }
    }

    @Override
    public void onComplete() {
        if (timeView != null) {
            timeView.setText(item.duration + " S");
        }
    }
}
