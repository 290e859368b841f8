/*
 * A VideoView whose back-key press is taken over by an optional listener; with no listener set,
 * the key goes to VideoView's own handling.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

/**
 * The full-screen video player view. The back key goes to its {@link BackClickListener}, which
 * decides what leaving the video means.
 */
public class IMVideoView extends VideoView {

    private BackClickListener backClickListener;

    public IMVideoView(Context context) {
        super(context);
    }

    public IMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackClickListener(BackClickListener listener) {
        // Passing null hands the back key back to the default handling.
        backClickListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backClickListener != null) {
            backClickListener.onBackClick();
            // Returning true consumes the key, so the back press goes no further.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
