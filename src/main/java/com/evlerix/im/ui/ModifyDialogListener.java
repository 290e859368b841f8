/*
 * Handles the modify button of the register screen's phone-registered dialog: it dismisses the
 * dialog, focuses phoneEdit and places the caret after its last character, ready for another
 * number.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * "修改" button of the phone-already-registered dialog: closes it and puts the caret at the end
 * of the phone field so the user can type another number.
 */
class ModifyDialogListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    ModifyDialogListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.phoneEdit.requestFocus();
        activity.phoneEdit.setSelection(activity.phoneEdit.getText().length());
    }
}
