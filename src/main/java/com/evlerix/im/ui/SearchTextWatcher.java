/*
 * Rebuilds the class list on every change to the search text. For each class in the activity, it
 * keeps the users whose name matches the query and collects the classes that have at least one
 * match, in their original order. It then installs a new PickClassAdapter over only those classes,
 * stores that adapter in the activity's static classAdapter, and attaches a listener that drives
 * the right button.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evlerix.im.adapter.PickClassAdapter;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchTextWatcher implements TextWatcher {

    final PublishStatePickUsersTypeActivity activity;

    SearchTextWatcher(PublishStatePickUsersTypeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The query is read back from searchInput. An empty query matches every user, because any
        // string contains the empty string.
        String s=activity.searchInput.getText().toString();
        HashMap<String,ArrayList<User>> dataSetMap=new HashMap<String,ArrayList<User>>();
        HashMap<String,IMClass> classMap=new HashMap<String,IMClass>();
        ArrayList<IMClass> classList=new ArrayList<IMClass>();
        ArrayList<User> userList=new ArrayList<User>();
        String[] charArray=new String[s.length()];
        // matches() requires the whole query to fall in this character range, and an empty query
        // also passes, which leaves charArray empty.
        Pattern p=Pattern.compile("[\\u4e00-\\u9fa5]*");
        Matcher matcher=p.matcher(s);
        if(matcher.matches()){//说明是中文
            // Each character becomes its own string, so a name can match with those characters in
            // any order or with gaps between them.
            for (int idx=0;idx<s.length();idx++) {
                charArray[idx]=String.valueOf(s.charAt(idx));
            }
        }
        for (int j = 0, size = activity.classList.size(); j < size; j++) {
            ArrayList<User> dataSet=new ArrayList<User>();
            ArrayList<User> users = activity.userMap.get(activity.classList.get(j).getClassId());
            for (int k = 0, usersSize = users.size(); k < usersSize; k++) {
                String name = users.get(k).getShowName();
                String pinyin = PublishStatePickUsersTypeActivity.toPinyin(name);
                String pinyinLetter = PublishStatePickUsersTypeActivity.toPinyinInitials(name);
                // isChinese stays true only when every query character appears somewhere in the
                // name.
                boolean isChinese=false;
                if(matcher.matches()){
                    isChinese=true;
                    for (String c : charArray) {
                        if(!name.contains(c)){
                            isChinese=false;
                            break;
                        }
                    }
                }
                // The other routes compare the lowercased query with the full pinyin and the
                // initials, or check whether the name contains the query as typed or lowercased.
                if (isChinese||pinyin.contains(s.toLowerCase()) || name.contains(s.toLowerCase())||name.contains(s)||pinyinLetter.contains(s.toLowerCase())) {
                    // The contains check adds each class once, even though this test runs for
                    // every matching user.
                    if(!classList.contains(activity.classList.get(j))){
                        classList.add(activity.classList.get(j));
                    }
                    classMap.put(activity.classList.get(j).getClassId(),activity.classList.get(j));
                    dataSet.add(users.get(k));
                }
            }
            // Only classes with at least one match get a data set, so classList, classMap and
            // dataSetMap share the same class ids.
            if(classMap.get(activity.classList.get(j).getClassId())!=null){
                dataSetMap.put(activity.classList.get(j).getClassId(),dataSet);
            }
        }
        // Every change replaces the shared static adapter and its listener, and resets the list
        // view to the new adapter.
        PublishStatePickUsersTypeActivity.classAdapter = new PickClassAdapter(activity,classList,classMap,dataSetMap,0);
        PublishStatePickUsersTypeActivity.classAdapter.setSelectStateListener(new SearchEnabledListener(this));
        activity.classListView.setAdapter(PublishStatePickUsersTypeActivity.classAdapter);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
