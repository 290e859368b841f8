/*
 * A TextView whose touch handling, while consumeTouchEnabled is true, reports a touch as handled
 * only when it hit a link. Other touches are left to parent views. LinkClickMovement must be the
 * movement method for this to work, because it is what sets clickConsumed during
 * super.onTouchEvent. setHtmlText sets HTML as spannable text.
 */
package com.evlerix.im.util;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set to true by LinkClickMovement when the current touch hit a link.
     */
    boolean clickConsumed;

    /**
     * When false, the view returns TextView's normal touch result.
     */
    boolean consumeTouchEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before each event so a link hit from an earlier event is not reported again.
        clickConsumed = false;
        boolean result = super.onTouchEvent(event);
        if (consumeTouchEnabled) {
            return clickConsumed;
        }
        return result;
    }

    /**
     * Link movement that fires the span on lift, selects it on press, and reports link hits
     * through clickConsumed. All other touches go to Touch for scrolling.
     */
    public static class LinkClickMovement extends LinkMovementMethod {

        static LinkClickMovement instance;

        public static LinkClickMovement getInstance() {
            if (instance == null) {
                instance = new LinkClickMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean result = false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).clickConsumed = true;
                    }
                    result = true;
                } else {
                    Selection.removeSelection(buffer);
                    // Touch still scrolls the text here, but false is returned so a touch off a
                    // link does not count as handled.
                    Touch.onTouchEvent(widget, buffer, event);
                    result = false;
                }
            } else {
                // Events other than press and lift, such as moves, are handled only by Touch, and
                // its result is returned.
                result = Touch.onTouchEvent(widget, buffer, event);
            }

            return result;
        }

    }

    /**
     * Wrapping the result in a SpannableStringBuilder gives the view mutable text, which the
     * Selection calls in LinkClickMovement need.
     */
    public void setHtmlText(String content) {
        Spanned spanned = Html.fromHtml(content);
        setText(new SpannableStringBuilder(spanned));
    }

}
