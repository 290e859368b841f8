/*
 * Dialog button handler for class creation. It closes the dialog and returns to the main screen
 * through the create task's activity.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class CreateClassCancelListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;

    CreateClassCancelListener(CreateClassActivity.CreateClassTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Back to main activity.
        ActivityNavigator.openMain(owner.activity);
    }
}
