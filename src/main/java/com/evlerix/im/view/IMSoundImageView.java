/*
 * bindMessage takes the clip's link and length from ChatMedia and shows the idle icon. A tap plays
 * a local path straight away or asks FileDownloader for the file, and the downloader answers
 * through play as a VoiceLoader.PlayCallback. Playback goes through the shared VoicePlayer, which
 * reports back to this view as its listener. The first progress tick switches to the playing icon,
 * each tick shows the seconds left, and onComplete restores the idle icon and the full length.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.download.FileDownloader;
import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.voice.VoiceLoader;

/**
 * The voice clip of a chat message. A tap plays it (a remote clip is downloaded first) and a tap
 * while it plays stops it; it shows the playing icon while the clip plays.
 */
public class IMSoundImageView extends ImageView implements View.OnClickListener,
        VoiceLoader.PlayCallback, VoicePlayer.PlayListener {

    String voiceUrl;
    int duration;
    /**
     * Records only which icon is shown. The first onProgress sets it; onComplete and bindMessage
     * clear it.
     */
    boolean playing;

    public IMSoundImageView(Context context) {
        this(context, null);
    }

    public IMSoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.icon_voice);
        setOnClickListener(this);
    }

    public void bindMessage(IMMessage msg) {
        ChatMedia media = ChatMedia.parse(msg.getContent());
        voiceUrl = media.url;
        duration = media.duration;
        // Rebinding drops the playing state and icon left over from whatever clip the view showed
        // before.
        playing = false;
        setImageResource(R.drawable.icon_voice);
        // The description reads, for example, "12 S"; a duration of 0 or less leaves no
        // description.
        setContentDescription(duration > 0 ? duration + " S" : null);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        if (ChatMedia.isLocal(voiceUrl)) {
            play(ChatMedia.localPath(voiceUrl));
        } else {
            FileDownloader.getInstance().download(voiceUrl, this);
        }
    }

    /** The clip is on this device: play it (or stop it when it is the one playing). */
    @Override
    public void play(String path) {
        VoicePlayer player = VoicePlayer.getInstance();
        // The listener is set on the shared player before every play, so progress goes to
        // whichever view was tapped last.
        player.setListener(this);
        player.play(path, duration);
    }

    @Override
    public void onProgress(int secondsLeft) {
        if (!playing) {
            playing = true;
            setImageResource(R.drawable.icon_voice_playing);
        }
        // For example, 5 seconds left gives "5 S".
        setContentDescription(secondsLeft + " S");
    }

    @Override
    public void onComplete() {
        playing = false;
        setImageResource(R.drawable.icon_voice);
        setContentDescription(duration > 0 ? duration + " S" : null);
    }
}
