/*
 * Specialises ClassUsersAdapter for the new-chat screen: group headers use the chat_category
 * layout, and member rows keep the base binding but hide the select_user view, so members appear
 * without a selection control.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evlerix.im.R;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.ui.CreateNewChatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classes as groups, each with its members as children, for choosing whom to chat with.
 */
public class ClassListAdapter extends ClassUsersAdapter {

    public ClassListAdapter(CreateNewChatActivity activity, ArrayList<IMClass> classes,
                            HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        super(activity, classes, usersByClass, classById);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return groupView(R.layout.chat_category, groupPosition, convertView, parent);
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The base call inflates or reuses the row and binds name, avatar and teacher mark before
        // the selection view is hidden.
        convertView = super.getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        convertView.findViewById(R.id.select_user).setVisibility(View.GONE);
        return convertView;
    }
}
