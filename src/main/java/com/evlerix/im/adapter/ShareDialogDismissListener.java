/*
 * Runs on every close of the share sheet, however it was closed, and redraws all rows of the
 * adapter rather than a single row.
 */
package com.evlerix.im.adapter;

import android.content.DialogInterface;

/**
 * The share sheet closed: the list is redrawn, so a row changed by the share (a forward) shows its
 * new state.
 */
class ShareDialogDismissListener implements DialogInterface.OnDismissListener {
    final ClassStateAdapter adapter;

    ShareDialogDismissListener(ClassStateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        adapter.notifyDataSetChanged();
    }
}
