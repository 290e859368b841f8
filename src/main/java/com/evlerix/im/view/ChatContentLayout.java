/*
 * A LinearLayout that remembers the background and padding it was inflated with, so a recycled
 * message row can switch between the bubble look and a bare look. setVideoMode clears both, and
 * setNormalMode restores the saved ones. Video mode stays on the view until setNormalMode is
 * called, so a row reused for text, picture or voice needs that call.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bubble of a chat message. Text, picture and voice sit in the bubble (normal mode); a video
 * shows its picture bare, without bubble and padding (video mode).
 */
public class ChatContentLayout extends LinearLayout {

    private final Drawable bubble;
    private final int[] bubblePadding;

    public ChatContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read in the constructor after the XML attributes are applied, so these are the inflated
        // background and padding.
        bubble = getBackground();
        bubblePadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
    }

    @SuppressWarnings("deprecation")
    public void setNormalMode() {
        // Skips setting the drawable again when the bubble is already in place.
        if (getBackground() != bubble) {
            setBackgroundDrawable(bubble);
        }
        // Padding is set every time because setting a background drawable can change the view's
        // padding.
        setPadding(bubblePadding[0], bubblePadding[1], bubblePadding[2], bubblePadding[3]);
    }

    @SuppressWarnings("deprecation")
    public void setVideoMode() {
        setBackgroundDrawable(null);
        setPadding(0, 0, 0, 0);
    }
}
