/*
 * Each load is one AsyncTask run. The member query runs in doInBackground, and the callback fires
 * from onPostExecute on the main thread.
 */
package com.evlerix.im.logic.contacts;

import android.os.AsyncTask;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.User;

import java.util.ArrayList;

/**
 * Loads the stored members of one class off the main thread and hands them over as
 * {@link Contacts} on the main thread.
 */
public class ContactsLoader extends AsyncTask<Void, Void, Contacts> {

    public interface ResultCallback {
        void onResult(Contacts contacts);
    }

    final String classId;
    final ResultCallback callback;

    public ContactsLoader(String classId, ResultCallback callback) {
        this.classId = classId;
        this.callback = callback;
    }

    /**
     * Starts loading the contacts of classId.
     */
    public static ContactsLoader load(String classId, ResultCallback callback) {
        ContactsLoader loader = new ContactsLoader(classId, callback);
        loader.execute();
        // The task is returned so a caller can cancel it. A cancelled task never calls back.
        return loader;
    }

    @Override
    protected Contacts doInBackground(Void... params) {
        ArrayList<User> users = ClassDataManager.getClassUsers(classId);
        Contacts contacts = new Contacts();
        // The stored list is copied and a missing one becomes empty, so the callback always gets a
        // non-null user list.
        contacts.setUsers(users != null ? new ArrayList<User>(users) : new ArrayList<User>());
        return contacts;
    }

    @Override
    protected void onPostExecute(Contacts contacts) {
        // A null callback is allowed, in which case the load has no visible effect.
        if (callback != null && !isCancelled()) {
            callback.onResult(contacts);
        }
    }
}
