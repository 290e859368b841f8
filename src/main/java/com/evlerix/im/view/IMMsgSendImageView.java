/*
 * bindMessage parses the message content with ChatMedia, keeps the picture's link in imageUrl and
 * lets ChatMedia.show load it with the default picture as placeholder. onClick later reads that
 * same field, so a tap does nothing until a message with a link has been bound.
 */
package com.evlerix.im.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.util.ActivityNavigator;

/**
 * The picture of a chat message, loaded at most maxWidth wide; a tap opens it in the image viewer.
 */
public class IMMsgSendImageView extends ImageView implements View.OnClickListener {

    /**
     * Written only by bindMessage. It is null before the first bind, and a tap then returns at
     * once.
     */
    String imageUrl;

    public IMMsgSendImageView(Context context) {
        this(context, null);
    }

    public IMMsgSendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    /**
     * @param sizeParam the thumbnail parameter appended to a remote picture's link (its width
     *                  and height already filled in)
     * @param maxWidth  the widest the picture is shown
     */
    public void bindMessage(IMMessage msg, String sizeParam, int maxWidth) {
        ChatMedia media = ChatMedia.parse(msg.getContent());
        imageUrl = media.url;
        ChatMedia.show(this, imageUrl, sizeParam, maxWidth, R.drawable.icon_default_img);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The image viewer is started from an Activity, so a view created with any other kind of
        // context ignores taps.
        if (TextUtils.isEmpty(imageUrl) || !(context instanceof Activity)) {
            return;
        }
        // The one picture is passed both as the only element of the array and as the separate
        // argument.
        ActivityNavigator.openImageViewer(new String[] {imageUrl}, imageUrl, (Activity) context);
    }
}
