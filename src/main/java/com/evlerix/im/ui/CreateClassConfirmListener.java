/*
 * Dialog button handler used after a class is created. It closes the dialog, starts the school
 * message sync, and then opens the invite-contacts screen for the class id given at construction.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class CreateClassConfirmListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;
    final String classId;

    CreateClassConfirmListener(CreateClassActivity.CreateClassTask owner, String classId) {
        this.owner = owner;
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityNavigator.startSchoolMessageSync();

        // Opens the invite screen for the new class.
        ActivityNavigator.openMainInviteContacts(owner.activity,
                classId);
    }
}
