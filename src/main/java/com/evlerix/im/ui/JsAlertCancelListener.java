/*
 * Cancels the pending JsResult when the dialog button is pressed, so the page script that is
 * waiting on the JavaScript dialog can resume.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnClickListener {
    final DetailWebViewActivity.DetailWebChromeClient webClient;
    final JsResult result;

    JsAlertCancelListener(DetailWebViewActivity.DetailWebChromeClient client, JsResult r) {
        webClient = client;
        result = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
