/*
 * On cancel it dismisses the dialog, which lets a dismiss listener such as
 * ShareDialogDismissListener run. The adapter field is not read here.
 */
package com.evlerix.im.adapter;

import android.content.DialogInterface;

/**
 * The share sheet cancelled (Back or a tap outside): it is closed.
 */
class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
    final ClassStateAdapter adapter;

    ShareDialogCancelListener(ClassStateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
