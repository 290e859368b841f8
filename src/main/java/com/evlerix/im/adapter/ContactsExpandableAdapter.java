/*
 * Builds a two-level checkbox list from the first class in the given list. The constructor loads
 * that class's teachers and parents from ClassMemberRepository and keeps all of them in
 * usersByClass, but shows only the members of the requested group type. Group rows are
 * ComplexObject headers, and each header's type picks which list its children come from. Tapping a
 * child row flips that User's selected flag, and updateClassSelection recomputes the class's all
 * or part flags from every member. The overridden notifyDataSetChanged then redraws and tells the
 * SelectionListener whether any class is selected, and toggleClassSelection does the same for a
 * whole class at once.
 */
package com.evlerix.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.ComplexObject;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact list for one class, the teachers or the parents as groupType says, where each child row
 * has a checkbox. Selection changes are reported through SelectionListener.
 */
public class ContactsExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    /**
     * Group types stored in each header's ComplexObject; the constructor's groupType argument
     * takes one of these.
     */
    public static final int TYPE_TEACHER = 0;
    public static final int TYPE_PARENT = 1;

    /**
     * The counts this adapter's group headers show.
     */
    private int teacherCount = 0;
    private int parentCount = 0;

    BaseActivity activity;
    LayoutInflater inflater;
    ArrayList<Object> groups;
    /**
     * Rows shown under the teacher and parent headers; after the constructor one of these two
     * lists is always empty.
     */
    ArrayList<User> teachers = new ArrayList<>();
    ArrayList<User> parents = new ArrayList<>();
    /**
     * Maps a class id to every teacher and parent of that class, for the class-wide selection
     * state; it holds the same User objects as the shown list, so flags set through it appear in
     * the rows.
     */
    HashMap<String, ArrayList<User>> usersByClass = new HashMap<>();
    /**
     * Maps a class id to its IMClass; like usersByClass, it holds only the first class.
     */
    HashMap<String, IMClass> classMap = new HashMap<>();
    ArrayList<IMClass> classes;
    /**
     * Avatar size in pixels from the 24dp dimension; avatarSuffix is the suffix ImageSizeUtils
     * gives for that size, appended to each remote avatar URL.
     */
    int avatarSize;
    String avatarSuffix;

    private SelectionListener selectionListener;

    /**
     * classes must be non-empty, since members are read only for classes.get(0); the whole list is
     * kept for the selection check in notifyDataSetChanged.
     */
    public ContactsExpandableAdapter(BaseActivity activity, ArrayList<IMClass> classes, int groupType) {
        this.activity = activity;
        this.classes = classes;
        inflater = LayoutInflater.from(activity);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_24dp);
        avatarSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
        teachers = ClassMemberRepository.getTeachers(classes.get(0).getClassId());
        parents = ClassMemberRepository.getParents(classes.get(0).getClassId());
        classMap.put(classes.get(0).getClassId(), classes.get(0));
        // The copy holds the same User objects as teachers, and parents are then appended, so the
        // map sees the full class before the filter below empties one list.
        usersByClass.put(classes.get(0).getClassId(), new ArrayList<User>(teachers));
        usersByClass.get(classes.get(0).getClassId()).addAll(parents);
        // Only the members of groupType are listed; usersByClass keeps the whole class.
        if (groupType == TYPE_TEACHER) {
            parents = new ArrayList<>();
        } else {
            teachers = new ArrayList<>();
        }
        // Counted after the filter, so the count for the group that is not shown is 0.
        teacherCount = teachers.size();
        parentCount = parents.size();
        groups = new ArrayList<>(2);
        ComplexObject teacherObject = new ComplexObject();
        teacherObject.setName("老师 [" + teachers.size() + "人]");
        teacherObject.setType(TYPE_TEACHER);
        ComplexObject parentObject = new ComplexObject();
        parentObject.setName("家长 [" + parents.size() + "人]");
        parentObject.setType(TYPE_PARENT);
        // The teacher group is index 0 and the parent group index 1, but with parents alone the
        // parent group is index 0.
        if (teachers.size() > 0 || parents.size() == 0)
            groups.add(teacherObject);
        groups.add(parentObject);
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        if (teachers.size() > 0) {
            count += 1;
        }
        if (parents.size() > 0) {
            count += 1;
        }
        // Returns 1 only when exactly one list is non-empty; both empty or both filled give 2.
        // Group 0 is the group of the non-empty list when it is the only one shown.
        return count == 1 ? 1 : 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Picks the list by group type, as getAnimatedChildrenCount does.
        if (((ComplexObject) getGroup(groupPosition)).getType() == TYPE_TEACHER) {//老师
            return teachers.get(childPosition);
        } else {
            return parents.get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 1, child 3 gives 13; ids stay distinct across groups only while every
        // group has fewer than ten children, and hasStableIds returns false.
        return groupPosition * 10 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return GroupViewHolder.createGroupView(this, groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getAnimatedChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return ChildViewHolder.createChildView(this, groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getAnimatedChildrenCount(int groupPosition) {
        return ((ComplexObject) getGroup(groupPosition)).getType() == TYPE_PARENT ? parents.size() : teachers.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Flips selection for a whole class, hidden members included: a class that is all selected
     * becomes none selected, and any other state, partial or none, becomes all selected. The class
     * id must be a key in usersByClass, which holds only the constructor's first class.
     */
    public void toggleClassSelection(IMClass classItem) {
        if (classItem.isSelectAll()) {// 当前是全选，点击变成全不选
            ArrayList<User> users = usersByClass.get(classItem.getClassId());
            for (User user : users) {
                user.setSelected(false);
            }
            classItem.setSelectAll(false);
            classItem.setSelectPart(false);
            // Redraws the rows and, through the override below, reports the new state to the
            // listener.
            notifyDataSetChanged();
        } else {// 当前是全不选，点击变成全选
            ArrayList<User> users = usersByClass.get(classItem.getClassId());
            for (User user : users) {
                user.setSelected(true);
            }
            classItem.setSelectAll(true);
            classItem.setSelectPart(false);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置当前班级的选择状态
     */
    private void updateClassSelection(User user) {
        // Recomputes the class flags from every member in usersByClass, not just the shown list.
        // Example: with three members and only this one selected, the class becomes partly
        // selected; with all three selected it is all selected; with all three cleared both flags
        // are cleared.
        String classId = user.getClassId();
        IMClass classItem = classMap.get(classId);
        ArrayList<User> users = usersByClass.get(classId);
        // A selected user means the class has at least one selection, so only the all-selected
        // check is needed; in the else branch only the none-selected check is needed.
        if (user.isSelected()) {// 选中
            // 查看其他的成员选中状态
            boolean allSelected = true;
            for (User currentUser : users) {
                if (!currentUser.isSelected()) {
                    allSelected = false;
                    break;
                }
            }
            if (allSelected) {
                classItem.setSelectAll(true);
                classItem.setSelectPart(false);
            } else {
                classItem.setSelectAll(false);
                classItem.setSelectPart(true);
            }
        } else {// 没选中
            boolean allUnselected = true;
            for (User currentUser : users) {
                if (currentUser.isSelected()) {
                    allUnselected = false;
                    break;
                }
            }
            if (allUnselected) {
                classItem.setSelectAll(false);
                classItem.setSelectPart(false);
            } else {
                classItem.setSelectAll(false);
                classItem.setSelectPart(true);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (selectionListener != null) {
            for (IMClass cls : classes) {
                if (cls.isSelectAll() || cls.isSelectPart()) {
                    selectionListener.onSelectionChanged(true);
                    return;
                }
            }
            selectionListener.onSelectionChanged(false);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }

    static class GroupViewHolder {
        private View root;
        private ImageView avatar;
        private TextView nameView;
        private ImageView indicator;
        private ImageView checkView;

        public GroupViewHolder(ContactsExpandableAdapter adapter, ViewGroup parent) {
            // The holder is stored as the root's tag, so a recycled convertView gives it back
            // without new view lookups.
            root = adapter.inflater.inflate(R.layout.pick_tp_view_layout, parent, false);
            avatar = (ImageView) root.findViewById(R.id.class_avatar);
            nameView = (TextView) root.findViewById(R.id.class_name);
            indicator = (ImageView) root.findViewById(R.id.class_indicator);
            checkView = (ImageView) root.findViewById(R.id.class_select);
            root.setTag(this);
        }

        public static View createGroupView(final ContactsExpandableAdapter adapter, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder(adapter, parent);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            ComplexObject complexObject = (ComplexObject) adapter.getGroup(groupPosition);

            // An expanded group shows the close icon and a collapsed one shows the open icon.
            if (isExpanded) {
                holder.indicator.setImageResource(R.drawable.icon_contact_close);
            } else {
                holder.indicator.setImageResource(R.drawable.icon_contact_open);
            }

            // Header counts come from the adapter's count fields, not from the names given to the
            // group objects.
            if (complexObject.getType() == TYPE_TEACHER) {
                holder.nameView.setText("老师[" + adapter.teacherCount + "人]");
                holder.avatar.setImageResource(R.drawable.pick_teacher);
            } else {
                holder.nameView.setText("家长[" + adapter.parentCount + "人]");
                holder.avatar.setImageResource(R.drawable.pick_parent);
            }
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return holder.root;
        }
    }

    static class ChildViewHolder {
        private View root;
        private View starView;
        private ImageView avatar;
        private TextView nameView;
        ImageView checkView;

        public ChildViewHolder(ContactsExpandableAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.pick_user_view_layout, parent, false);
            starView = root.findViewById(R.id.contacts_star);
            avatar = (ImageView) root.findViewById(R.id.class_avatar);
            nameView = (TextView) root.findViewById(R.id.class_name);
            checkView = (ImageView) root.findViewById(R.id.class_select);

            root.setTag(this);
        }

        /**
         * Binds one member row; the click listener is set again on every bind, so a recycled row
         * always acts on the User it now shows.
         */
        public static View createChildView(final ContactsExpandableAdapter adapter, int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder(adapter, parent);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final User child = (User) adapter.getChild(groupPosition, childPosition);
            holder.nameView.setText(child.getShowName());
            if (child.isSelected()) {
                holder.checkView.setImageResource(R.drawable.icon_connect_select);
            } else {
                holder.checkView.setImageResource(R.drawable.icon_connect_checkbox);
            }

            if (child.isFav()) {
                holder.starView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the star's space, so names stay aligned whether or not the
                // member is a favourite.
                holder.starView.setVisibility(View.INVISIBLE);
            }

            String avatar = child.getAvatar();
            // Without an avatar URL the default image is set directly; otherwise the URL plus size
            // suffix is loaded at the 24dp size, with the same default image passed along.
            if (TextUtils.isEmpty(avatar)) {
                holder.avatar.setImageResource(R.drawable.avatar_person_small);
            } else {
                ImageLoader.displayRemoteImage(avatar + adapter.avatarSuffix, holder.avatar, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person_small);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon changes at once; the class flags are then recomputed before
                    // notifyDataSetChanged, so the redraw and the listener see the new state.
                    child.setSelected(!child.isSelected());
                    if (child.isSelected()) {
                        holder.checkView.setImageResource(R.drawable.icon_connect_select);
                    } else {
                        holder.checkView.setImageResource(R.drawable.icon_connect_checkbox);
                    }
                    adapter.updateClassSelection(child);
                    adapter.notifyDataSetChanged();
                }
            });
            return holder.root;
        }
    }
}
