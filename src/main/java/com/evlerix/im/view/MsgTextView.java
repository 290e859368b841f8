/*
 * A TextView whose setContent shows null as empty text and runs Linkify over any text that is not
 * empty.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat message, with its web links and phone numbers made clickable.
 */
public class MsgTextView extends TextView {

    public MsgTextView(Context context) {
        super(context);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(CharSequence content) {
        setText(content == null ? "" : content);
        if (!TextUtils.isEmpty(content)) {
            // Runs after setText because Linkify scans the text already held by the view.
            Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        }
    }
}
