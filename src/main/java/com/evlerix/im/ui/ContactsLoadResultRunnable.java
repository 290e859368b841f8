/*
 * Applies the contacts load result on the UI thread. On success it wraps the activity's loaded
 * users in a new adapter for the list, and on failure it shows a toast saying the contacts
 * permission may be off.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.util.ActivityNavigator;

class ContactsLoadResultRunnable implements Runnable {
    final ContactsLoadTask task;
    final boolean success;

    ContactsLoadResultRunnable(ContactsLoadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            task.activity.adapter = new ContactsAdapter(task.activity, task.activity.users, false);
            task.activity.listView.setAdapter(task.activity.adapter);
        } else {
            ActivityNavigator.showToast("获取联系人失败，确认是否禁用了查看联系人权限");
        }
    }
}
