package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class CreateClassConfirmListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;
    final String path;

    CreateClassConfirmListener(CreateClassActivity.CreateClassTask owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The sync starts before the invite screen opens.
        ActivityNavigator.startSchoolMessageSync();

        // Opens the invite screen for path.
        ActivityNavigator.openMainInviteContacts(owner.activity,
                path);
    }
}
