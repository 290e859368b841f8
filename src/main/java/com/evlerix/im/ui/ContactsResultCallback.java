/*
 * Prepares a loaded contact list for display. The current user is moved to the front as a
 * favourite named "我自己", and users stored as favourites for the class are flagged. The result then
 * becomes the activity's contacts before the list is refreshed.
 */
package com.evlerix.im.ui;

import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.logic.contacts.ContactsLoader.ResultCallback;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.User;
import com.evlerix.im.model.UserFav;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;

class ContactsResultCallback implements ResultCallback {
    final ContactsListActivity activity;

    ContactsResultCallback(ContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Contacts contacts) {
        // Add myself into the beginning of list.
        User me = UserPrefs.getCurrentUser();
        me.setShowName("我自己");
        me.setUserName(activity.currentUser.getUserName());
        me.setRoleId(activity.currentUser.getRoleId());
        me.setClassId(activity.currentUser.getClassId());
        ArrayList<User> allUsers = contacts.getUsers();
        // Drops the loaded copy of the current user so that only the entry built above appears.
        // The break right after the removal also stops the for-each loop from iterating over a
        // changed list.
        for (User user : allUsers) {
            if (user.getUserId().equals(UserPrefs.getUserId())) {
                allUsers.remove(user);
                break;
            }
        }
        me.setFav(true);
        allUsers.add(0, me);
        // 转数据库查找常用联系人
        ArrayList<UserFav> favs = ClassMemberRepository
                .getFavorites(activity.currentUser.getClassId());
        if (favs != null && favs.size() > 0) {
            // Each stored favourite flags at most the first user with a matching id.
            for (UserFav fav : favs) {
                for (User user : allUsers) {
                    if (user.getUserId().equals(fav.getUserId())) {
                        user.setFav(true);
                        break;
                    }
                }
            }
        }
        contacts.setUsers(allUsers);

        activity.contacts = contacts;
        activity.refreshList(contacts);
    }
}
