/*
 * Links VoiceLoader to VoicePlayer. When the loader reports a local path, this object becomes the
 * shared player's listener and starts playback, and it inherits the time display from
 * VoicePlayListener.
 */
package com.evlerix.im.adapter;

import android.widget.TextView;

import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.voice.VoiceLoader;

/**
 * Plays a remote voice attachment once its file is downloaded, showing the time in its cell.
 */
class VoiceDownloadCallback extends VoicePlayListener implements VoiceLoader.PlayCallback {

    VoiceDownloadCallback(ClassStateAdapter.AttachmentClickListener clickListener, TextView timeView, AttachmentItem item) {
        super(clickListener, timeView, item);
    }

    @Override
    public void play(String path) {
        // The player is shared: the listener is set before play so no progress is missed.
        VoicePlayer player = VoicePlayer.getInstance();
        player.setListener(this);
        // The attachment's stored duration goes along with the path, and VoicePlayListener shows
        // the same value again when playback ends.
        player.play(path, item.duration);
    }
}
