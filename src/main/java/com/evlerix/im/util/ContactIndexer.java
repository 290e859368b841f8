/*
 * Builds a section index for an alphabetical contact list and answers lookups against it. A build
 * maps each uppercase initial to the adapter position of its first item, and maps that position to
 * a header title. It only groups correctly when the input is already sorted by pinyin, for example
 * by sortUsers, so that each initial forms one unbroken run. The shared instance keeps the last
 * index until the next build replaces it or reset drops it.
 */
package com.evlerix.im.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evlerix.im.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactIndexer {
    private static ContactIndexer instance = null;

    public static ContactIndexer getInstance() {
        if (instance == null) {
            instance = new ContactIndexer();
        }
        return instance;
    }

    private ContactIndexer() {

    }

    private HashMap<String, Integer> sectionPositions;
    private SparseArray<String> sectionTitles;

    /**
     * After this call, getInstance creates a new instance whose maps are null, so lookups return
     * -1 and null until the next build.
     */
    public static void reset() {
        instance = null;
    }

    public void buildUserIndex(ArrayList<User> userList, int headerViewCount) {
        sectionPositions = new HashMap<String, Integer>();
        sectionTitles = new SparseArray<String>();

        String lastLetter;
        String thisLetter;
        // The top marker is put at position 0 first. If the first item has no letter initial, the
        // loop replaces this entry with headerViewCount.
        sectionPositions.put("↑", 0);
        sectionTitles.put(0, "↑");
        for (int i = 0; i < userList.size(); i++) {
            User user = userList.get(i);
            thisLetter = normalizeLetter(user.getNamePinyin());
            // "@" is never returned by normalizeLetter, so the first item always starts a section.
            // For example, pinyin "an", "bo", "bu" with headerViewCount 1 gives A at 1 and B at 2.
            lastLetter = i - 1 >= 0 ? normalizeLetter(userList.get(i - 1).getNamePinyin()) : "@";

            if (!lastLetter.equals(thisLetter)) {
                // Positions are moved past any header rows so they match adapter positions.
                int pos = i + headerViewCount;
                sectionPositions.put(thisLetter, pos);
                // The title shows the first character of the display name, not the pinyin letter.
                // It falls back to the letter when the name is empty.
                String s = firstLetter(user.getUserName());
                if(s == null) {
                    s =thisLetter;
                }
                sectionTitles.put(pos, s);
            }
        }
    }

    public void buildNameIndex(String[] names, int headerViewCount) {
        sectionPositions = new HashMap<String, Integer>();
        sectionTitles = new SparseArray<String>();

        String lastLetter;
        String thisLetter;
        sectionPositions.put("↑", 0);
        sectionTitles.put(0, "↑");
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Same algorithm as buildUserIndex, but the pinyin is derived from each name with
            // ImageSizeUtils.toPinyin.
            thisLetter = normalizeLetter(ImageSizeUtils.toPinyin(name));
            lastLetter = i - 1 >= 0 ? normalizeLetter(ImageSizeUtils.toPinyin(names[i - 1])) : "@";

            if (!lastLetter.equals(thisLetter)) {
                int pos = i + headerViewCount;
                sectionPositions.put(thisLetter, pos);
                String s = firstLetter(name);
                if(s == null) {
                    s = thisLetter;
                }
                sectionTitles.put(pos, s);
            }
        }
    }

    /**
     * Returns -1 both before any build and for a letter that no section uses.
     */
    public int getSectionPosition(String letter) {
        if (sectionPositions == null) {
            return -1;
        }
        Integer pos = sectionPositions.get(letter);
        return pos == null ? -1 : pos.intValue();
    }

    public String getSectionTitle(int position) {
        return sectionTitles == null ? null : sectionTitles.get(position);
    }

    public ArrayList<User> sortUsers(ArrayList<User> userList) {
        Collections.sort(userList, new PinyinComparator(this));
        return userList;
    }

    private String firstLetter(String displayName) {
        return TextUtils.isEmpty(displayName) ? null : String.valueOf(displayName.charAt(0));
    }

    /**
     * Only ASCII letters become their uppercase form. A null, blank or non-letter start all map to
     * the top marker.
     */
    private String normalizeLetter(String pinyin) {
        if (pinyin == null) {
            return "↑";
        }
        pinyin = pinyin.trim();

        if (pinyin.length() == 0) {
            return "↑";
        }

        char first = pinyin.charAt(0);

        if (first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') {
            return String.valueOf(first).toUpperCase();
        }

        return "↑";
    }

}
