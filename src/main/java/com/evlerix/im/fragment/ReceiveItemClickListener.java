/*
 * Opens the tapped user's details: the current user goes to their own settings for the class, any
 * other user to that user's info within the class. The position indexes allItems, the same list
 * the adapter displays.
 */
package com.evlerix.im.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

class ReceiveItemClickListener implements AdapterView.OnItemClickListener {
    final ReceiveDetailFragment fragment;

    ReceiveItemClickListener(ReceiveDetailFragment instance) {
        fragment = instance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.allItems.get(position).userId.equals(UserPrefs.getUserId())) {
            ActivityNavigator.openMyselfClassSetting(fragment.getActivity(), fragment.classId);
        } else {
            ActivityNavigator.openUserInfoById(fragment.getActivity(), fragment.classId, fragment.allItems.get(position).userId);
        }
    }
}
