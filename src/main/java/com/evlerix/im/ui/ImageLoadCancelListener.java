package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * Cancel listener for an {@link IMImageViewActivity} dialog: cancels the
 * loading {@code task}.
 */
class ImageLoadCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Cancelling the dialog stops the load instead of leaving it running behind a closed dialog.
     */
    final IMImageViewActivity.ImageLoadTask task;

    ImageLoadCancelListener(IMImageViewActivity.ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
