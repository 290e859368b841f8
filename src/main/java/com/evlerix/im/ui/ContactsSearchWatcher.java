/*
 * Filters the activity's full contact list on each keystroke and shows the matches. The original
 * chat rooms and hash code are kept, so only the user list differs.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.User;

import java.util.ArrayList;

/**
 * TextWatcher for contact search input text.
 */
class ContactsSearchWatcher implements TextWatcher {
    final ContactsListActivity activity;

    ContactsSearchWatcher(ContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the input field rather than s. The filter always starts from activity.contacts, so
        // deleting characters widens the result again.
        String keyword = activity.searchInput.getText().toString();
        // Get users list.
        ArrayList<User> users = activity.contacts.getUsers();
        Contacts resultContacts = new Contacts();
        resultContacts.setChatRooms(activity.contacts.getChatRooms());
        resultContacts.setHashCode(activity.contacts.getHashCode());
        ArrayList<User> resultUsers = new ArrayList<User>();
        for (int i = 0; i < users.size(); i++) {
            String name = users.get(i).getShowName();
            String pinyin = ContactsListActivity.toPinyin(name);
            String pinyinInitials = ContactsListActivity.toPinyinInitials(name);
            String lowerKeyword = keyword.toLowerCase();
            // A user matches when the full pinyin or the pinyin initials contain the lower-cased
            // keyword, or the name contains the keyword as typed or lower-cased. An empty keyword
            // matches every user, because every string contains the empty string.
            if (pinyin.contains(lowerKeyword) || name.contains(lowerKeyword)
                    || name.contains(keyword)
                    || pinyinInitials.contains(lowerKeyword)) {
                resultUsers.add(users.get(i));
            }
        }
        resultContacts.setUsers(resultUsers);
        activity.refreshList(resultContacts);
    }

}
