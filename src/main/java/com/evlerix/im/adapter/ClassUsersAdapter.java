/*
 * Shared base for expandable lists of classes with their members: groups are the classes in list
 * order, and each group's children are looked up in usersByClass by the class id. Subclasses
 * supply getGroupView, usually through groupView with their own layout, and may adjust the member
 * rows built by getRealChildView. Null class and user collections become empty ones in the
 * constructor, while classById is stored as given.
 */
package com.evlerix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classes as groups, each titled with its member count, and their members as children (name,
 * avatar, teacher mark).
 */
public abstract class ClassUsersAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {

    final LayoutInflater inflater;
    final ArrayList<IMClass> classes;
    final HashMap<String, ArrayList<User>> usersByClass;
    final HashMap<String, IMClass> classById;
    /**
     * Avatar edge in pixels from the 40dp dimension; avatarSuffix, built from it by
     * ImageSizeUtils, is appended to every avatar URL.
     */
    final int avatarSize;
    final String avatarSuffix;

    ClassUsersAdapter(Context context, ArrayList<IMClass> classes,
                      HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        this.inflater = LayoutInflater.from(context);
        this.classes = classes == null ? new ArrayList<IMClass>() : classes;
        this.usersByClass = usersByClass == null ? new HashMap<String, ArrayList<User>>() : usersByClass;
        this.classById = classById;
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.size_40dp);
        this.avatarSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
    }

    /**
     * A class with no entry in usersByClass gets a fresh empty list, so its title shows 0人 and it
     * has no children; adding to that returned list does not change the map.
     */
    ArrayList<User> usersOf(int groupPosition) {
        ArrayList<User> users = usersByClass.get(classes.get(groupPosition).getClassId());
        return users == null ? new ArrayList<User>() : users;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return usersOf(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions inside the group, so the first member of every class has id 0;
        // hasStableIds accordingly returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A group's row of the given layout, its title the class name and member count. */
    View groupView(int layout, int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        // A class named 1A with 30 members is titled 1A[30人].
        IMClass cls = classes.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(
                cls.getClassName() + "[" + usersOf(groupPosition).size() + "人]");
        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_user_list_item, parent, false);
        }
        // Each bind resets name, avatar and teacher mark, so nothing of a recycled row's previous
        // member stays visible.
        User user = (User) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getShowName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
        ImageLoader.displayAvatar(user.getAvatar() + avatarSuffix, avatar, avatarSize, avatarSize, R.drawable.head_portrait);
        // GONE rather than INVISIBLE, so rows of non-teachers keep no empty space for the mark.
        convertView.findViewById(R.id.icon_teacher).setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild, so the count and the reachable children always agree.
        return usersOf(groupPosition).size();
    }
}
