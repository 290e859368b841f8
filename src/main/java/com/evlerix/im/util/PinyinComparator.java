/*
 * Orders User objects by name pinyin, ignoring case, for ContactIndexer.sortUsers.
 */
package com.evlerix.im.util;

import com.evlerix.im.model.User;

import java.util.Comparator;

class PinyinComparator implements Comparator {
    final ContactIndexer indexer;

    PinyinComparator(ContactIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // A raw Comparator is used, so any argument that is not a User throws ClassCastException.
        return comparePinyin((User) o1, (User) o2);
    }

    public int comparePinyin(User user1, User user2) {
        return user1.getNamePinyin().compareToIgnoreCase(user2.getNamePinyin());
    }

}
