/*
 * Methods marked JavascriptInterface can be called from page script. Each one checks its argument
 * on the calling thread and hands any view or activity work to runOnUiThread, since the WebView
 * and the Activity must be used on the UI thread.
 */
package com.evlerix.im.core;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.evlerix.im.R;
import com.evlerix.im.view.DetailWebView;

/**
 * The script bridge of the in-app browser, added to the page as "YC". A page may set the picture
 * used when it is shared, show a toast, and close the browser. Script calls come on the bridge
 * thread, so each is carried to the UI thread.
 */
public class WebJsBridge {

    private final Activity activity;
    private final WebView webView;

    public WebJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** YC.setShareImage(url): the picture shown with a share of this page. */
    @JavascriptInterface
    public void setShareImage(final String url) {
        // Empty urls are ignored, and so are web views other than DetailWebView, the type that
        // carries shareImageUrl.
        if (TextUtils.isEmpty(url) || !(webView instanceof DetailWebView)) {
            return;
        }
        // The field is written on the UI thread rather than on the bridge thread that made the
        // call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((DetailWebView) webView).shareImageUrl = url;
            }
        });
    }

    /** YC.showToast(text). */
    @JavascriptInterface
    public void showToast(final String text) {
        // Empty text shows no toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** YC.close(): leaves the browser. */
    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A page may call close more than once, and this check makes later calls do
                // nothing.
                if (!activity.isFinishing()) {
                    activity.finish();
                    // Replaces the default exit transition with the app's own animation pair. It
                    // takes effect only when called right after finish.
                    activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out);
                }
            }
        });
    }
}
