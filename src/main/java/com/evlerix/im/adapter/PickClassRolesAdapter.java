/*
 * Shows classes as expandable groups; each group expands into summary rows for teachers and
 * parents, and each summary row hosts a nested ContactsExpandableAdapter list for that class and
 * member type. Member counts come from ClassMemberRepository by class id, while selection state
 * lives on the User and IMClass objects held in usersByClass and classById. toggleSelectAll and
 * updateClassSelection change that state and keep the class flags in step. notifyDataSetChanged
 * then redraws and tells the listener whether anything is selected. getChild and
 * getRealChildrenCount both query the repository on every call, so they agree only while its data
 * stays the same.
 */
package com.evlerix.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.model.ComplexObject;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PickClassRolesAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    LayoutInflater inflater;
    BaseActivity activity;
    ArrayList<IMClass> classes;
    HashMap<String, ArrayList<User>> usersByClass;
    HashMap<String, IMClass> classById;
    /**
     * Rebuilt on every getChild call, so it only ever holds the summary rows of the group asked
     * for last; it is not a cache across groups.
     */
    ArrayList<Object> childItems;
    int avatarSize;
    String avatarSizeParam;
    /**
     * Optional; while it is null, notifyDataSetChanged only redraws.
     */
    private OnSelectChangeListener selectListener;

    /**
     * ClassGroupHolder builds its nested lists with this adapter's activity.
     */
    public PickClassRolesAdapter(BaseActivity activity, ArrayList<IMClass> classes, HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        this.activity = activity;
        this.classes = classes;
        this.usersByClass = usersByClass;
        this.classById = classById;

        inflater = LayoutInflater.from(activity);

        // The same pixel size is used for width and height, and its size parameter is appended to
        // every avatar URL.
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_24dp);
        // The same parameter is appended to both class and member avatar URLs in the holders
        // below.
        avatarSizeParam = ImageSizeUtils.getSizeParam(avatarSize);
    }

    @Override
    public int getGroupCount() {
        // A null class list shows as zero groups; other methods still index classes directly.
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getGroup(int position) {
        return classes.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Builds the summary entries for a class: teachers (type 0) and parents (type 1), each
        // labelled with its member count. Teachers are left out when only parents are there, as
        // getRealChildrenCount counts.
        IMClass imc = (IMClass) getGroup(groupPosition);
        // These counts come from the repository, not from the usersByClass lists that the
        // selection methods walk.
        ArrayList<User> teachers = ClassMemberRepository.getTeachers(imc.getClassId());
        ArrayList<User> parents = ClassMemberRepository.getParents(imc.getClassId());

        ComplexObject teacherRow = new ComplexObject();
        teacherRow.setName("老师 [" + teachers.size() + "人]");
        teacherRow.setType(ContactsExpandableAdapter.TYPE_TEACHER);
        ComplexObject parentRow = new ComplexObject();
        parentRow.setName("家长 [" + parents.size() + "人]");
        parentRow.setType(ContactsExpandableAdapter.TYPE_PARENT);
        // A fresh list on each call; with 0 teachers and 4 parents only the parent row is added,
        // so childPosition 0 maps to it.
        childItems = new ArrayList<Object>();
        if (teachers.size() > 0 || parents.size() == 0)
            childItems.add(teacherRow);
        childItems.add(parentRow);
        // A childPosition past the end throws IndexOutOfBoundsException; with 3 teachers and 0
        // parents both rows are built, but getRealChildrenCount reports 1, so only position 0, the
        // teacher row, is asked for.
        return childItems.get(childPosition);
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids stay distinct while a group has fewer than ten children, and here it has at most
        // two; for example, group 3 child 1 gives 31.
        return (groupPosition * 10) + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions and do not follow a class when the list changes, which
        // false declares.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are bound in GroupHolder, which also attaches a ClassClickListener to the
        // checkbox.
        return GroupHolder.bindView(this, groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Child rows are ClassGroupHolder views that contain nested lists, not single member rows.
        return ClassGroupHolder.bindView(this, groupPosition, childPosition, isLastChild, convertView, parent);
    }

    // 1 when exactly one of teachers/parents is non-empty, otherwise 2
    @Override
    public int getRealChildrenCount(int groupPosition) {
        IMClass imc = (IMClass) getGroup(groupPosition);
        ArrayList<User> teachers = ClassMemberRepository.getTeachers(imc.getClassId());
        ArrayList<User> parents = ClassMemberRepository.getParents(imc.getClassId());
        int count = 0;
        if (teachers.size() > 0)
            count++;
        if (parents.size() > 0)
            count++;
        // A count of zero also maps to 2, which matches getChild adding both rows when a class has
        // no members; 0 teachers and 0 parents gives 2.
        return count == 1 ? 1 : 2;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets every member of the class to the opposite of the current select-all state, and clears
     * the partial flag in both branches. usersByClass must hold a list for the class id.
     */
    public void toggleSelectAll(IMClass imc) {
        // The branch depends only on the select-all flag, so one toggle selects every member of a
        // partly selected class.
        if (imc.isSelectAll()) {
            for (User u : usersByClass.get(imc.getClassId()))
                u.setSelected(false);
            imc.setSelectAll(false);
            imc.setSelectPart(false);
            // Both branches end in notifyDataSetChanged, which redraws and also reports to the
            // select listener.
            notifyDataSetChanged();
        } else {
            for (User u : usersByClass.get(imc.getClassId()))
                u.setSelected(true);
            imc.setSelectAll(true);
            imc.setSelectPart(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Recomputes the class flags after one member was toggled. Both maps must contain the member's
     * class id.
     */
    void updateClassSelection(User user) {

        // This reads the member's current flag, so the caller must flip it before calling.
        String classId = user.getClassId();
        IMClass imc = classById.get(classId);
        ArrayList<User> users = usersByClass.get(classId);
        if (user.isSelected()) {
            // If the class has no members, the loop never runs and the class counts as fully
            // selected.
            boolean canSelectAll = true;
            // Example: with three members and two selected, canSelectAll ends false, so the class
            // becomes partial.
            for (User u : users) {
                if (!u.isSelected()) {
                    canSelectAll = false;
                    break;
                }
            }
            imc.setSelectAll(canSelectAll);
            imc.setSelectPart(!canSelectAll);
        } else {
            // A deselected member means the class can no longer be fully selected; it stays
            // partial while any member is still selected.
            boolean canSelectAll = false;
            boolean canSelectNone = true;
            // Example: deselecting one of three members while another stays selected leaves
            // selectPart true; deselecting the last selected member clears both flags.
            for (User u : users) {
                if (u.isSelected()) {
                    canSelectNone = false;
                    break;
                }
            }
            // Neither branch redraws or reports to the listener, so notifyDataSetChanged has to
            // follow for the change to show.
            imc.setSelectAll(canSelectAll);
            imc.setSelectPart(!canSelectNone);
        }
    }

    /**
     * After the views are notified, reports true to the listener if any class is fully or partly
     * selected, and false otherwise. With a listener set, classes must not be null.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (selectListener != null) {
            // The loop stops at the first class with either flag, and false goes out only when no
            // class has one, so the listener hears exactly once per call.
            for (IMClass imc : classes) {
                if (imc.isSelectAll() || imc.isSelectPart()) {
                    selectListener.onSelectChanged(true);
                    return;
                }
            }
            selectListener.onSelectChanged(false);
        }
    }

    /**
     * Passing null turns the reports off; a newly set listener hears nothing until the next
     * notifyDataSetChanged.
     */
    public void setSelectListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public interface OnSelectChangeListener {
        public void onSelectChanged(boolean hasSelect);
    }

    /**
     * Holds one class row's views; the holder is stored as the root view's tag so that recycled
     * rows skip findViewById.
     */
    static class GroupHolder {
        private ImageView avatar;
        private TextView name;
        private View root;
        private ImageView indicator;
        private ImageView select;


        public GroupHolder(PickClassRolesAdapter pickUserAdapter, ViewGroup parent) {
            // attachToRoot is false because the list view adds the returned row to parent itself.
            root = pickUserAdapter.inflater.inflate(
                    R.layout.pick_class_view_layout, parent,
                    false);
            avatar = (ImageView) root.findViewById(R.id.class_avatar);
            name = (TextView) root.findViewById(R.id.class_name);
            indicator = (ImageView) root.findViewById(R.id.class_indicator);
            select = (ImageView) root.findViewById(R.id.class_select);
            root.setTag(this);
        }

        /**
         * Rebinds a recycled row through the holder kept in the view tag; isExpanded picks the
         * indicator icon.
         */
        public static View bindView(PickClassRolesAdapter pickUserAdapter, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder(pickUserAdapter, parent);
            } else {
                // A recycled view must come from this layout, since its tag is cast straight back
                // to GroupHolder.
                holder = (GroupHolder) convertView.getTag();
            }
            IMClass imc = (IMClass) pickUserAdapter.getGroup(groupPosition);

            if (isExpanded) {
                holder.indicator.setImageResource(R.drawable.icon_contact_close);
            } else {
                holder.indicator.setImageResource(R.drawable.icon_contact_open);
            }
            holder.name.setText(imc.getFullName());

            // Select-all wins over partial when both flags are set.
            if (imc.isSelectAll())
                holder.select.setImageResource(R.drawable.icon_connect_select);
            else if (imc.isSelectPart())
                holder.select.setImageResource(R.drawable.icon_connect_part);
            else
                holder.select.setImageResource(R.drawable.icon_connect_checkbox);
            // The bound class travels on the checkbox view, so it follows each rebind of a
            // recycled row.
            holder.select.setTag(imc);

            String avatarUrl = imc.getClassAvatar();
            // A null or empty URL shows the bundled placeholder; otherwise the sized URL is
            // loaded, with the same placeholder passed as the fallback resource.
            if (TextUtils.isEmpty(avatarUrl)) {
                holder.avatar.setImageResource(R.drawable.avatar_person_small);
            } else {
                ImageLoader.loadResizedImage(avatarUrl + pickUserAdapter.avatarSizeParam, holder.avatar, pickUserAdapter.avatarSize, pickUserAdapter.avatarSize, R.drawable.avatar_person_small);
            }

            // A new listener is attached on every bind, so a recycled row never keeps a handler
            // for an earlier class.
            holder.select.setOnClickListener(new ClassClickListener(pickUserAdapter));
            return holder.root;
        }

    }

    /**
     * Holds one member row's views: the name, checkbox, favourite star and avatar.
     */
    static class ChildHolder {
        ImageView select;
        private View root;
        private View star;

        private ImageView avatar;
        private TextView name;


        /**
         * Uses the same tag-holder pattern as GroupHolder, but with the member row layout.
         */
        public ChildHolder(PickClassRolesAdapter pickUserAdapter, ViewGroup parent) {
            root = pickUserAdapter.inflater.inflate(
                    R.layout.pick_user_view_layout, parent,
                    false);
            star = root.findViewById(R.id.contacts_star);
            avatar = (ImageView) root.findViewById(R.id.class_avatar);
            name = (TextView) root.findViewById(R.id.class_name);
            select = (ImageView) root.findViewById(R.id.class_select);
            root.setTag(this);
        }

        /**
         * The child at this position is cast to User, so getChild must return a User for the rows
         * bound here.
         */
        public static View bindView(PickClassRolesAdapter pickUserAdapter, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder(pickUserAdapter, parent);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            User user = (User) pickUserAdapter.getChild(groupPosition, childPosition);
            holder.name.setText(user.getShowName());
            if (user.isSelected()) {
                holder.select.setImageResource(R.drawable.icon_connect_select);
            } else {
                holder.select.setImageResource(R.drawable.icon_connect_checkbox);
            }
            if (user.isFav()) {
                holder.star.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the star's space, so names stay aligned whether or not the user
                // is a favourite.
                holder.star.setVisibility(View.INVISIBLE);
            }

            String avatarUrl = user.getAvatar();
            if (TextUtils.isEmpty(avatarUrl)) {
                holder.avatar.setImageResource(R.drawable.avatar_person_small);
            } else {
                ImageLoader.loadResizedImage(avatarUrl + pickUserAdapter.avatarSizeParam, holder.avatar, pickUserAdapter.avatarSize, pickUserAdapter.avatarSize, R.drawable.avatar_person_small);
            }

            // The listener captures this user; it is rebuilt on each bind so that recycled rows
            // act on their current user.
            holder.root.setOnClickListener(new UserCheckListener(user, holder, pickUserAdapter));

            return holder.root;
        }
    }

    /**
     * Holds a child row whose body is a nested AnimatedExpandableListView.
     */
    static class ClassGroupHolder {
        private View root;
        private AnimatedExpandableListView list;

        public ClassGroupHolder(PickClassRolesAdapter pickUserAdapter, ViewGroup parent) {
            root = pickUserAdapter.inflater.inflate(
                    R.layout.pick_teacher_parent_type_layout, parent,
                    false);
            // The nested list comes from the inflated row, so each recycled row keeps its own list
            // instance.
            list = (AnimatedExpandableListView) root.findViewById(R.id.pick_list);

            root.setTag(this);
        }

        /**
         * Each child row hosts a nested list whose new adapter wraps only this one class and the
         * row's members, teachers or parents; the adapter is replaced on every bind.
         */
        public static View bindView(PickClassRolesAdapter pickUserAdapter, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassGroupHolder holder;
            if (convertView == null) {
                holder = new ClassGroupHolder(pickUserAdapter, parent);
            } else {
                holder = (ClassGroupHolder) convertView.getTag();
            }
            IMClass imc = (IMClass) pickUserAdapter.getGroup(groupPosition);
            // A one-element list, so the nested adapter sees only this class.
            ArrayList<IMClass> group = new ArrayList<>();
            group.add(imc);
            // The summary row's type, teacher or parent, is passed on to the nested adapter.
            ComplexObject type = (ComplexObject) pickUserAdapter.getChild(groupPosition, childPosition);
            ContactsExpandableAdapter adapter = new ContactsExpandableAdapter(pickUserAdapter.activity, group, type.getType());
            // The adapter is new on every bind, so nothing from a recycled row's old adapter
            // carries over.
            holder.list.setAdapter(adapter);
            return holder.root;
        }
    }

}
