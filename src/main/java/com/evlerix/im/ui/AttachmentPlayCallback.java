/*
 * Plays a voice attachment once its file path is ready. The shared audio player gets a progress
 * listener that rewrites the attachment's text view, and then starts playing the path with the
 * item's duration.
 */
package com.evlerix.im.ui;

import android.widget.TextView;

import com.evlerix.im.manager.AudioPlayer;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.voice.VoiceLoader;

class AttachmentPlayCallback implements VoiceLoader.PlayCallback {
    final ClassStateDetailActivity.AttachmentClickListener holder;
    final TextView view;
    final AttachmentItem item;

    AttachmentPlayCallback(ClassStateDetailActivity.AttachmentClickListener holder, TextView view,
            AttachmentItem item) {
        this.holder = holder;
        this.view = view;
        this.item = item;
    }

    @Override
    public void play(String path) {
        AudioPlayer player = AudioPlayer.getInstance();
        player.setListener(new PlaybackProgressListener(this));
        player.play(path, item.duration);
    }
}
