/*
 * Dialog button handler for class creation that only closes the dialog and leaves the screen as it
 * is.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

class CreateClassDismissListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;

    CreateClassDismissListener(CreateClassActivity.CreateClassTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
