/*
 * Calls the activity's contact load in runTask, then passes its success flag to the UI thread,
 * where either the list or an error toast is shown.
 */
package com.evlerix.im.ui;

import com.evlerix.im.sdk.base.BaseTask;

class ContactsLoadTask extends BaseTask {
    final InvitePersonFromContactsActivity activity;

    ContactsLoadTask(InvitePersonFromContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        boolean success = activity.loadContacts();
        activity.runOnUiThread(new ContactsLoadResultRunnable(this, success));
    }
}
