/*
 * Rebuilds the class-grouped user list on each keystroke. For every class it keeps the users whose
 * name or pinyin matches the keyword, and it keeps only the classes with at least one match. It
 * then replaces the activity's adapter with one over these results and expands the first group.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evlerix.im.adapter.ClassListAdapter;
import com.evlerix.im.model.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Text watcher for search input editor, to filter user whom the keyword
 * matched.
 */
class CreateChatSearchWatcher implements TextWatcher {
    final CreateNewChatActivity activity;

    CreateChatSearchWatcher(CreateNewChatActivity activity) {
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
        // Until the class load has shown the list (refreshClassList), classes and usersByClass
        // may be missing or half filled.
        if (activity.adapter == null) {
            return;
        }
        String keyword = activity.searchInput.getText().toString();
        // Get users list.
        HashMap<String, ArrayList<User>> resultUsersByClass = new HashMap<String, ArrayList<User>>();
        // Maps class id to class for the classes with a match, and goes to the adapter together
        // with the grouped users.
        HashMap resultClasses = new HashMap();
        // Holds the matching classes in their original order. The contains check stops a class
        // from being added once for each matching user.
        ArrayList resultClassesToList = new ArrayList();
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; i < activity.classes.size(); i++) {
            ArrayList<User> resultUsers = new ArrayList<User>();
            users = activity.usersByClass.get(activity.classes.get(i)
                    .getClassId());
            for (int j = 0; j < users.size(); j++) {
                String name = users.get(j).getShowName();
                String pinyin = CreateNewChatActivity.toPinyin(name);
                String pinyinInitials = CreateNewChatActivity.toPinyinInitials(name);
                String lowerKeyword = keyword.toLowerCase();
                // Uses the same rule as the contact search: the full pinyin or the initials are
                // checked against the lower-cased keyword, and the name against the keyword as
                // typed or lower-cased. An empty keyword matches everyone.
                if (pinyin.contains(lowerKeyword)
                        || name.contains(lowerKeyword) || name.contains(keyword)
                        || pinyinInitials.contains(lowerKeyword)) {
                    if (!resultClassesToList.contains(activity.classes.get(i))) {
                        resultClassesToList.add(activity.classes.get(i));
                    }
                    resultClasses.put(activity.classes.get(i).getClassId(),
                            activity.classes.get(i));
                    resultUsers.add(users.get(j));
                }
            }
            // A class enters the user map only if one of its users matched, so the groups and
            // their user lists stay in step.
            if (resultClasses.get(activity.classes.get(i).getClassId()) != null) {
                resultUsersByClass.put(activity.classes.get(i).getClassId(),
                        resultUsers);
            }
        }

        activity.adapter = new ClassListAdapter(activity, resultClassesToList,
                resultUsersByClass, resultClasses);
        activity.listView.setAdapter(activity.adapter);
        // expandGroup(0) needs at least one group, so nothing is expanded when no user matches.
        if (!resultClassesToList.isEmpty()) {
            activity.listView.expandGroup(0);
        }
    }
}
