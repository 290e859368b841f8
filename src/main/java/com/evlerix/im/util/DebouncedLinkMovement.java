/*
 * A link movement method that fires a ClickableSpan only when the finger lifts within 500 ms of
 * pressing it. A press on a link selects the link's text and records the time, and the lift
 * compares against that time. Touches that miss a link clear the selection and pass to
 * LinkMovementMethod. The one shared instance keeps a single timestamp for every TextView that
 * uses it.
 */
package com.evlerix.im.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class DebouncedLinkMovement extends LinkMovementMethod {

    private static DebouncedLinkMovement instance;

    private long lastClickTime;
    private static final long DEBOUNCE_MILLIS = 500;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // The touch point is turned into layout coordinates by removing the padding and adding
            // the scroll, so the text offset under the finger is found correctly.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // This is a zero-width query at the touch offset. If spans overlap there, only the
            // first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // only a short press (up soon after down) counts as a click
                    if (System.currentTimeMillis() - lastClickTime < DEBOUNCE_MILLIS)
                        link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Consuming both press and lift on a link keeps the superclass from acting on them
                // a second time.
                return true;
            } else {
            	Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public static DebouncedLinkMovement getInstance() {
        if (instance == null) {
            instance = new DebouncedLinkMovement();
        }
        return instance;
    }

}
