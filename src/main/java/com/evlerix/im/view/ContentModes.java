package com.evlerix.im.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Switches a chat bubble layout between its bubble (normal) and bare (video) look.
 */
final class ContentModes {

    private ContentModes() {
    }

    @SuppressWarnings("deprecation")
    static void normal(View layout, Drawable bubble, int[] padding) {
        if (layout.getBackground() != bubble) {
            layout.setBackgroundDrawable(bubble);
        }
        layout.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @SuppressWarnings("deprecation")
    static void video(View layout) {
        layout.setBackgroundDrawable(null);
        layout.setPadding(0, 0, 0, 0);
    }
}
