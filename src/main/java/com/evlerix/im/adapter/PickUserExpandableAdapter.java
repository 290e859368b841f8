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
import com.evlerix.im.ui.PublishStatePickUsersActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recipient picker: classes as groups, members as children. The group's check selects or clears
 * the whole class; a member tap flips that member. The class flags (all / part) follow the members,
 * and the listener hears whether anything is selected.
 */
public class PickUserExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {

    public interface OnSelectChangeListener {
        /**
         * True when at least one member or class is selected.
         */
        void onSelectChanged(boolean hasSelection);
    }

    final LayoutInflater inflater;
    final ArrayList<IMClass> classes;
    final HashMap<String, ArrayList<User>> usersByClass;
    final HashMap<String, IMClass> classById;
    final int avatarSize;
    final String avatarSuffix;
    OnSelectChangeListener selectListener;

    public PickUserExpandableAdapter(PublishStatePickUsersActivity activity, ArrayList<IMClass> classes,
                                     HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        this.inflater = LayoutInflater.from(activity);
        this.classes = classes == null ? new ArrayList<IMClass>() : classes;
        this.usersByClass = usersByClass == null ? new HashMap<String, ArrayList<User>>() : usersByClass;
        this.classById = classById;
        this.avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_40dp);
        this.avatarSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
    }

    public void setSelectStateListener(OnSelectChangeListener listener) {
        this.selectListener = listener;
        notifySelection();
    }

    ArrayList<User> usersOf(int groupPosition) {
        ArrayList<User> users = usersByClass.get(classes.get(groupPosition).getClassId());
        return users == null ? new ArrayList<User>() : users;
    }

    void toggleClass(int groupPosition) {
        IMClass cls = classes.get(groupPosition);
        boolean select = !cls.isSelectAll();
        for (User user : usersOf(groupPosition)) {
            user.setSelected(select);
        }
        cls.setSelectAll(select);
        cls.setSelectPart(false);
        notifyDataSetChanged();
        notifySelection();
    }

    void toggleUser(int groupPosition, User user) {
        user.setSelected(!user.isSelected());
        IMClass cls = classes.get(groupPosition);
        ArrayList<User> users = usersOf(groupPosition);
        int selected = 0;
        for (User u : users) {
            if (u.isSelected()) {
                selected++;
            }
        }
        cls.setSelectAll(selected > 0 && selected == users.size());
        cls.setSelectPart(selected > 0 && selected < users.size());
        notifyDataSetChanged();
        notifySelection();
    }

    void notifySelection() {
        if (selectListener == null) {
            return;
        }
        boolean any = false;
        for (IMClass cls : classes) {
            if (cls.isSelectAll() || cls.isSelectPart()) {
                any = true;
                break;
            }
        }
        selectListener.onSelectChanged(any);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pick_user_group_item, parent, false);
        }
        IMClass cls = classes.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(
                cls.getClassName() + "[" + usersOf(groupPosition).size() + "人]");
        ImageView check = (ImageView) convertView.findViewById(R.id.select_class);
        check.setImageResource(cls.isSelectAll() ? R.drawable.icon_img_select
                : cls.isSelectPart() ? R.drawable.icon_select_part : R.drawable.icon_img_unselect);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleClass(groupPosition);
            }
        });
        return convertView;
    }

    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_user_list_item, parent, false);
        }
        final User user = (User) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getShowName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
        ImageLoader.displayAvatar(user.getAvatar() + avatarSuffix, avatar, avatarSize, avatarSize, R.drawable.head_portrait);
        convertView.findViewById(R.id.icon_teacher).setVisibility(user.isTeacher() ? View.VISIBLE : View.GONE);
        ImageView select = (ImageView) convertView.findViewById(R.id.select_user);
        select.setVisibility(View.VISIBLE);
        select.setImageResource(user.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUser(groupPosition, user);
            }
        });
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
