/*
 * Shows the voice playback time on the attachment's text view as the number followed by " S" while
 * playing. When playback completes it restores the item's full duration, and a null view is
 * skipped in both cases.
 */
package com.evlerix.im.ui;

import com.evlerix.im.manager.AudioPlayer;

class PlaybackProgressListener implements AudioPlayer.ProgressListener {
    final AttachmentPlayCallback owner;

    PlaybackProgressListener(AttachmentPlayCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int duration) {
        if (owner.view != null) {
            // For play voice duration tip.
            owner.view.setText(duration + " S");
        }
    }

    @Override
    public void onComplete() {
        // Reset to voice view to initial format
        if (owner.view != null) {
            owner.view.setText(owner.item.duration + " S");
        }
    }
}
