package com.evlerix.im.ui;

import android.content.DialogInterface;

class DetailWebCancelListener implements DialogInterface.OnCancelListener {
    final DetailWebViewActivity activity;

    DetailWebCancelListener(DetailWebViewActivity host) {
        activity = host;
    }

    /** The share popup is gone: the next tap on the share icon shows it again. */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.sharePopupShowing = false;
    }
}
