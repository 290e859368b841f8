package com.evlerix.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bubble of a received chat message. Text, picture and voice sit in the bubble (normal mode);
 * a video shows its picture bare, without bubble and padding (video mode).
 */
public class ChatInContentLayout extends LinearLayout {

    private final Drawable bubble;
    private final int[] bubblePadding;

    public ChatInContentLayout(Context context) {
        this(context, null);
    }

    public ChatInContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = getBackground();
        bubblePadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
    }

    public void setNormalMode() {
        ContentModes.normal(this, bubble, bubblePadding);
    }

    public void setVideoMode() {
        ContentModes.video(this);
    }
}
