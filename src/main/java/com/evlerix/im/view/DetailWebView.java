/*
 * A WebView subclass that adds a public share-picture field and one settings method. The
 * constructors apply none of these settings, so the owner must call initSettings itself.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The in-app browser's web view. It also keeps the picture used when the page is shared.
 */
public class DetailWebView extends WebView {

    /** Picture link of a share of this page. */
    public CharSequence shareImageUrl;

    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Settings for ordinary mobile pages: scripts, DOM storage, pages fitted to the width, zoom
     * without the on-screen buttons, and the cache used when there is no network.
     */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode starts a page zoomed out so its full
        // width fits the view.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom turns on pinch gestures, and hiding the display controls keeps pinching
        // while removing the on-screen plus and minus buttons.
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }
}
