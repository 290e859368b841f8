package com.evlerix.im.ui;

import android.content.DialogInterface;

class DetailWebCancelListener implements DialogInterface.OnCancelListener {
    final DetailWebViewActivity activity;

    DetailWebCancelListener(DetailWebViewActivity host) {
        activity = host;
    }

    /**
     * Does nothing; cancelling the dialog leaves the activity unchanged.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
