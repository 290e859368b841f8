/*
 * Cancels the pending JsResult when pressed; for a JavaScript prompt, cancelling makes the page's
 * prompt call return null.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsPromptCancelListener implements DialogInterface.OnClickListener {
    final DetailWebViewActivity.DetailWebChromeClient webClient;
    final JsResult result;

    JsPromptCancelListener(DetailWebViewActivity.DetailWebChromeClient client, JsResult r) {
        webClient = client;
        result = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
