/*
 * Extends ClassUsersAdapter with selection. Group and child views get a checkbox, and taps go
 * through toggleClass or toggleUser. Both methods change the flags on the shared User and IMClass
 * objects, redraw, and then call notifySelection. notifySelection scans every class and sends one
 * boolean to the listener. Member lists are read through usersOf by group position.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.ui.PublishStatePickUsersActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recipient picker: classes as groups, members as children. The group's check selects or clears
 * the whole class; a member tap flips that member. The class flags (all / part) follow the members,
 * and the listener hears whether anything is selected.
 */
public class PickUserExpandableAdapter extends ClassUsersAdapter {

    public interface OnSelectChangeListener {
        /**
         * True when at least one member or class is selected.
         */
        void onSelectChanged(boolean hasSelection);
    }

    /**
     * Null until setSelectStateListener is called, and notifySelection returns early while it is
     * null.
     */
    OnSelectChangeListener selectListener;

    public PickUserExpandableAdapter(PublishStatePickUsersActivity activity, ArrayList<IMClass> classes,
                                     HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        super(activity, classes, usersByClass, classById);
    }

    public void setSelectStateListener(OnSelectChangeListener listener) {
        this.selectListener = listener;
        // Reports the current state at once, so a newly set listener starts in step.
        notifySelection();
    }

    void toggleClass(int groupPosition) {
        IMClass cls = classes.get(groupPosition);
        // Chosen from select-all alone, so a partial class becomes fully selected; for example, 2
        // of 3 selected leaves all 3 selected.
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
        // Recounts the whole class instead of adjusting by one: 3 of 4 gives partial, 4 of 4 gives
        // all, and 0 gives neither. An empty class ends with neither flag set.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Starts from the base group view and lays the class checkbox state on top of it.
        convertView = groupView(R.layout.pick_user_group_item, groupPosition, convertView, parent);
        IMClass cls = classes.get(groupPosition);
        ImageView check = (ImageView) convertView.findViewById(R.id.select_class);
        check.setImageResource(cls.isSelectAll() ? R.drawable.icon_img_select
                : cls.isSelectPart() ? R.drawable.icon_select_part : R.drawable.icon_img_unselect);
        // groupPosition is captured at bind time, and a new handler is set on each bind, so a
        // recycled row acts on its current group.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleClass(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = super.getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final User user = (User) getChild(groupPosition, childPosition);
        ImageView select = (ImageView) convertView.findViewById(R.id.select_user);
        // Made visible on every bind, whatever state the base view left it in.
        select.setVisibility(View.VISIBLE);
        select.setImageResource(user.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect);
        // The whole row, not just the icon, toggles the member captured at this bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUser(groupPosition, user);
            }
        });
        return convertView;
    }
}
