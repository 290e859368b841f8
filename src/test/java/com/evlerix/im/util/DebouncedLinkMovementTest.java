/*
 * Checks with Robolectric that a TextView using DebouncedLinkMovement fires a ClickableSpan
 * exactly once for one quick down-and-up touch on the link.
 */
package com.evlerix.im.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebouncedLinkMovementTest {

    /**
     * The span's onClick increments this. JUnit builds a new test instance for each test method,
     * so it starts at 0 and the expected 1 counts only this test's clicks.
     */
    private int clicks;

    @Test
    public void aShortPressOnALinkClicksItOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        SpannableString content = new SpannableString("link");
        // The span covers all four characters of "link", from 0 to 4 exclusive, so a touch
        // anywhere on the text falls on the link.
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks++;
            }
        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(content);
        text.setMovementMethod(DebouncedLinkMovement.getInstance());
        activity.setContentView(text, new FrameLayout.LayoutParams(400, 100));
        // The test measures and lays out the view by hand at 400x100. This gives the TextView its
        // size and text layout before any touch is sent, because the test never waits for a layout
        // pass.
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 400, 100);

        // Down and up share one timestamp, so the press lasts 0 ms. That is as short as a press
        // can be. Both events sit at (2, 2), near the top-left corner where the text begins.
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));

        assertEquals(1, clicks);
    }
}
