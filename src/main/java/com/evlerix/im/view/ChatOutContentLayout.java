/*
 * A sent message's bubble that adds nothing to ChatContentLayout; its one constructor is the
 * attribute-taking form that layout inflation calls.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;

/** The bubble of a sent chat message. */
public class ChatOutContentLayout extends ChatContentLayout {

    public ChatOutContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
