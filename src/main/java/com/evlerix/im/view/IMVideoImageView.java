/*
 * bindMessage parses the message content with ChatMedia. It keeps the video link for taps and
 * gives only the thumbnail to ChatMedia.show, with the video icon as placeholder. onClick hands
 * the kept link to ActivityNavigator.playVideo.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.util.ActivityNavigator;

/**
 * The still picture of a chat video; a tap plays the video.
 */
public class IMVideoImageView extends ImageView implements View.OnClickListener {

    /**
     * Null or empty until a bound message carries a link; a tap then does nothing.
     */
    String videoUrl;

    public IMVideoImageView(Context context) {
        this(context, null);
    }

    public IMVideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    /**
     * @param sizeParam the thumbnail parameter appended to a remote picture's link
     * @param maxWidth  the widest the picture is shown
     */
    public void bindMessage(IMMessage msg, String sizeParam, int maxWidth) {
        ChatMedia media = ChatMedia.parse(msg.getContent());
        videoUrl = media.url;
        ChatMedia.show(this, media.thumb, sizeParam, maxWidth, R.drawable.icon_video);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // A local recording is handed over as a file:// link, which the player does not download.
        String url = videoUrl.startsWith("/") ? "file://" + videoUrl : videoUrl;
        ActivityNavigator.playVideo(getContext(), url);
    }
}
