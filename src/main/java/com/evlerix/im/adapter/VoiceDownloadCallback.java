package com.evlerix.im.adapter;

import android.widget.TextView;

import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.voice.VoiceLoader;

/**
 * Plays a remote voice attachment once its file is downloaded, showing the time in its cell.
 */
class VoiceDownloadCallback implements VoiceLoader.PlayCallback {
    final ClassStateAdapter.AttachmentClickListener clickListener;
    final TextView timeView;
    final AttachmentItem item;

    VoiceDownloadCallback(ClassStateAdapter.AttachmentClickListener clickListener, TextView timeView, AttachmentItem item) {
        this.clickListener = clickListener;
        this.timeView = timeView;
        this.item = item;
    }

    @Override
    public void play(String path) {
        // The player is shared: the listener is set before play so no progress is missed.
        VoicePlayer player = VoicePlayer.getInstance();
        player.setListener(new VoicePlayListener(clickListener, timeView, item));
        player.play(path, item.duration);
    }
}
