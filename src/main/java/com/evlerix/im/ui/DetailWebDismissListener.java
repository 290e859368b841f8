package com.evlerix.im.ui;

import android.content.DialogInterface;

class DetailWebDismissListener implements DialogInterface.OnDismissListener {
    final DetailWebViewActivity activity;

    DetailWebDismissListener(DetailWebViewActivity host) {
        activity = host;
    }

    /**
     * Does nothing; dismissing the dialog leaves the activity unchanged.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
