/*
 * Same bubble switching as ChatContentLayout, as its own class for the layouts of received
 * messages.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;

/** The bubble of a received chat message. */
public class ChatInContentLayout extends ChatContentLayout {

    public ChatInContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
