package com.evlerix.im.ui;

import android.content.DialogInterface;

class DetailWebDismissListener implements DialogInterface.OnDismissListener {
    final DetailWebViewActivity activity;

    DetailWebDismissListener(DetailWebViewActivity host) {
        activity = host;
    }

    /** The share popup is gone: the next tap on the share icon shows it again. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.sharePopupShowing = false;
    }
}
