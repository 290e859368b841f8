/*
 * Confirms the pending JsResult when OK is pressed, so the page's waiting JavaScript confirm call
 * returns true and the script resumes.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
    final DetailWebViewActivity.DetailWebChromeClient webClient;
    final JsResult result;

    JsConfirmOkListener(DetailWebViewActivity.DetailWebChromeClient client, JsResult r) {
        webClient = client;
        result = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
