/*
 * Dialog button handler for class creation. It closes the dialog and then calls the network
 * utility's soft-input helper on the class name field, passing false.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.sdk.util.NetworkUtil;

class CreateClassRetryListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;

    CreateClassRetryListener(CreateClassActivity.CreateClassTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NetworkUtil.hideSoftInput(owner.activity, owner.activity.nameInput,
                false);
    }

}
