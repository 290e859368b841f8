package com.evlerix.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.CreateNewChatActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classes as groups, each with its members as children, for choosing whom to chat with.
 */
public class ClassListAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {

    final LayoutInflater inflater;
    final ArrayList<IMClass> classes;
    final HashMap<String, ArrayList<User>> usersByClass;
    final HashMap<String, IMClass> classById;
    final int avatarSize;
    final String avatarSuffix;

    public ClassListAdapter(CreateNewChatActivity activity, ArrayList<IMClass> classes,
                            HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        this.inflater = LayoutInflater.from(activity);
        this.classes = classes == null ? new ArrayList<IMClass>() : classes;
        this.usersByClass = usersByClass == null ? new HashMap<String, ArrayList<User>>() : usersByClass;
        this.classById = classById;
        this.avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_40dp);
        this.avatarSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
    }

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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_category, parent, false);
        }
        IMClass cls = classes.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(
                cls.getClassName() + "[" + usersOf(groupPosition).size() + "人]");
        return convertView;
    }

    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_user_list_item, parent, false);
        }
        User user = (User) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getShowName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
        ImageLoader.displayAvatar(user.getAvatar() + avatarSuffix, avatar, avatarSize, avatarSize, R.drawable.head_portrait);
        convertView.findViewById(R.id.icon_teacher).setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.select_user).setVisibility(View.GONE);
        return convertView;
    }

    public int getRealChildrenCount(int groupPosition) {
        return usersOf(groupPosition).size();
    }

    public View getAnimatedChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    public int getAnimatedChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
