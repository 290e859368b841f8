/*
 * Backs a list of classes in which each row shows a class's name, member count, avatar and a
 * three-state check icon, and embeds an animated expandable list fed by a fresh
 * PickClassMembersAdapter. Selection lives on the User and IMClass objects themselves: the
 * constructor derives each class's parent, teacher, all and part flags from its users, and tapping
 * a row's check icon toggles the whole class through toggleClassSelection. Each call to the
 * overridden notifyDataSetChanged also tells the SelectStateListener whether any class in the
 * activity's shared class list is selected.
 */
package com.evlerix.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.image.ImageLoadHelper;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.PublishStatePickUsersTypeActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableHasMeasureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PickClassAdapter extends BaseAdapter {
	/**
	 * Static, so the activity passed to the latest constructor is shared by every instance;
	 * bindView uses it to build each row's nested adapter.
	 */
	static BaseActivity activity;
	ArrayList<IMClass> allClasses;
	/**
	 * Both are reassigned for each class inside refreshSelectStates, so afterwards they hold the
	 * split of the last class processed.
	 */
	ArrayList<User> parentUsers = new ArrayList<User>();
	ArrayList<User> teacherUsers = new ArrayList<User>();

	/**
	 * Static and replaced on every bindView call, so it holds the nested adapter of whichever row
	 * was bound last.
	 */
	public static PickClassMembersAdapter classAdapter;

	public SelectStateListener selectStateListener;

	public static GroupSelectListener groupSelectListener;

	public GroupSelectListener getGroupSelectListener() {
		return groupSelectListener;
	}

	public void setGroupSelectListener(
			GroupSelectListener groupSelectListener) {
		// The field is static, so setting it through any instance changes the listener seen by all
		// of them.
		this.groupSelectListener = groupSelectListener;
	}

	public interface GroupSelectListener {
		public void onGroupSelected(int group);
	}

	public PickClassAdapter(BaseActivity activity,
			ArrayList<IMClass> rootClasses,
			HashMap<String, IMClass> rootClassesById,
			HashMap<String, ArrayList<User>> rootUsersGroupByClassId,
			int openGroup) {
		PickClassAdapter.activity = activity;
		// Group index to open in each row's nested list; -1 opens none.
		this.expandedGroup = openGroup;
		allClasses = PublishStatePickUsersTypeActivity.classList;
		this.classes = rootClasses;
		selectableUsersByClass = PublishStatePickUsersTypeActivity.userMap;
		usersByClass = rootUsersGroupByClassId;
		selectableClassesById = PublishStatePickUsersTypeActivity.classMap;
		classesById = rootClassesById;
		inflater = LayoutInflater.from(activity);
		avatarSize = activity.getResources()
				.getDimensionPixelSize(R.dimen.size_24dp);
		imageSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
		// Flags are only recomputed when there is user data, and then every class in rootClasses
		// needs an entry in both rootClassesById and rootUsersGroupByClassId.
		if (this.usersByClass.size() > 0) {
			refreshSelectStates();
		}
	}

	ArrayList<IMClass> classes;
	HashMap<String, IMClass> classesById;
	HashMap<String, ArrayList<User>> selectableUsersByClass;
	HashMap<String, ArrayList<User>> usersByClass;
	HashMap<String, IMClass> selectableClassesById;

	/**
	 * Selects every user of the class, or clears the selection when the whole
	 * class is already selected.
	 */
	public void toggleClassSelection(IMClass class1) {
		// The all flag drives the toggle: a fully selected class is cleared, while any other
		// class, including a partly selected one, has every user selected.
		if (!class1.isSelectAll()) {
			for (User user : usersByClass.get(class1.getClassId())) {
				user.setSelected(true);
			}

			ArrayList<User> allUser = usersByClass.get(class1.getClassId());
			ArrayList<User> parents = new ArrayList<User>();
			ArrayList<User> teachers = new ArrayList<User>();

			// Role id 0 counts as a parent and any other id as a teacher, the same split
			// refreshSelectStates uses.
			for (int j = 0; j < allUser.size(); j++) {
				if (usersByClass.get(class1.getClassId()).get(j).getRoleId() == 0) {
					parents.add(usersByClass.get(class1.getClassId()).get(j));
				} else {
					teachers.add(usersByClass.get(class1.getClassId()).get(j));
				}
			}

			boolean allParentSelect = true;
			boolean allTeacherSelect = true;

			for (User pu : parents) {
				if (!pu.isSelected()) {
					allParentSelect = false;
					break;
				}
			}

			for (User pu : teachers) {
				if (!pu.isSelected()) {
					allTeacherSelect = false;
					break;
				}
			}

			if (allParentSelect) {
				class1.setSelectParent(true);
				class1.setSelectParentPart(false);
			} else {
				class1.setSelectTeacherPart(false);
				class1.setSelectTeacher(false);
			}

			if (allTeacherSelect) {
				class1.setSelectTeacher(true);
				class1.setSelectTeacherPart(false);
			} else {
				class1.setSelectTeacher(false);
				class1.setSelectTeacherPart(false);
			}

			// The class is fully selected only when both role groups are; otherwise it is marked
			// partly selected.
			if (allParentSelect && allTeacherSelect) {
				class1.setSelectPart(false);
				class1.setSelectAll(true);
			} else {
				class1.setSelectPart(true);
				class1.setSelectAll(false);
			}

			notifyDataSetChanged();
		} else {
			// Clearing resets every user of the class and all six class flags, so the row shows
			// the empty checkbox.
			for (User user : usersByClass.get(class1
					.getClassId())) {
				user.setSelected(false);
			}
			class1.setSelectAll(false);
			class1.setSelectParent(false);
			class1.setSelectParentPart(false);
			class1.setSelectTeacher(false);
			class1.setSelectTeacherPart(false);
			class1.setSelectPart(false);
			notifyDataSetChanged();
		}

	}

	/**
	 * Recomputes the selection flags of each class from its parents and
	 * teachers.
	 */
	private void refreshSelectStates() {
		for (IMClass imClass : classes) {
			// Flags are written on the instance held in classesById, found by the id of the listed
			// class.
			IMClass classItem = classesById.get(imClass.getClassId());
			teacherUsers = new ArrayList<User>();
			parentUsers = new ArrayList<User>();
			for (User user : usersByClass.get(classItem.getClassId())) {
				if (user.getRoleId() == 0) {
					parentUsers.add(user);
				} else {
					teacherUsers.add(user);
				}
			}

			boolean isAllParentSelect = false;
			boolean isAnyParentSelect = false;
			boolean isAllTeacherSelect = false;
			boolean isAnyTeacherSelect = false;
			// A role group with no members counts as fully selected, so it never stops the class
			// from reaching select all.
			if (parentUsers.size() > 0) {
				isAllParentSelect = true;
				for (User us : parentUsers) {
					if (!us.isSelected()) {
						isAllParentSelect = false;
						break;
					}
				}

				for (User us : parentUsers) {
					if (us.isSelected()) {
						isAnyParentSelect = true;
						break;
					}
				}
			} else {
				isAllParentSelect = true;
			}

			if (teacherUsers.size() > 0) {
				isAllTeacherSelect = true;
				for (User us : teacherUsers) {
					if (!us.isSelected()) {
						isAllTeacherSelect = false;
						break;
					}
				}
				for (User us : teacherUsers) {
					if (us.isSelected()) {
						isAnyTeacherSelect = true;
						break;
					}
				}
			} else {
				isAllTeacherSelect = true;
			}

			// Each role gets either its full flag or its part flag, or neither when none of its
			// users is selected.
			if (isAllParentSelect) {
				classItem.setSelectParent(true);
				classItem.setSelectParentPart(false);
			} else if (!isAllParentSelect && isAnyParentSelect) {
				classItem.setSelectParentPart(true);
				classItem.setSelectParent(false);
			} else {
				classItem.setSelectParentPart(false);
				classItem.setSelectParent(false);
			}

			if (isAllTeacherSelect) {
				classItem.setSelectTeacher(true);
				classItem.setSelectTeacherPart(false);
			} else if (!isAllTeacherSelect && isAnyTeacherSelect) {
				classItem.setSelectTeacher(false);
				classItem.setSelectTeacherPart(true);
			} else {
				classItem.setSelectTeacher(false);
				classItem.setSelectTeacherPart(false);
			}

			// With no parents the overall state follows the teachers alone, and with no teachers
			// it follows the parents alone; a class with no users takes this first branch with
			// isAllTeacherSelect true and ends fully selected.
			if (parentUsers.size() == 0) {
				if (isAllTeacherSelect) {
					classItem.setSelectPart(false);
					classItem.setSelectAll(true);
				} else if (!isAllTeacherSelect
						&& (isAnyTeacherSelect || isAnyParentSelect)) {
					classItem.setSelectAll(false);
					classItem.setSelectPart(true);
				} else {
					classItem.setSelectAll(false);
					classItem.setSelectPart(false);
				}

			} else if (teacherUsers.size() == 0) {
				if (isAllParentSelect) {
					classItem.setSelectPart(false);
					classItem.setSelectAll(true);
				} else if (!isAllParentSelect
						&& (isAnyTeacherSelect || isAnyParentSelect)) {
					classItem.setSelectAll(false);
					classItem.setSelectPart(true);
				} else {
					classItem.setSelectAll(false);
					classItem.setSelectPart(false);
				}
			} else {
				// Example: two parents both selected and three teachers with one selected give
				// selectParent, selectTeacherPart and, from the last branch, selectPart.
				if (isAllParentSelect && isAllTeacherSelect) {
					classItem.setSelectPart(false);
					classItem.setSelectAll(true);
				} else if (!isAllParentSelect
						&& !isAllTeacherSelect
						&& !isAnyParentSelect
						&& !isAnyTeacherSelect) {
					// Reached only when no user in either group is selected.
					classItem.setSelectPart(false);
					classItem.setSelectAll(false);
				} else {
					classItem.setSelectPart(true);
					classItem.setSelectAll(false);
				}

			}

		}
	}

	/**
	 * Updates one class's all and part flags after a single user changed, using the activity's
	 * shared user and class maps rather than this adapter's own.
	 */
	private void updateClassState(User user) {
		String classId = user.getClassId();
		IMClass class1 = selectableClassesById.get(classId);
		ArrayList<User> users = selectableUsersByClass.get(classId);
		if (user.isSelected()) {
			boolean isSelectall = true;
			for (User us : users) {
				if (!us.isSelected()) {
					isSelectall = false;
					break;
				}
			}
			// After a select the class is fully selected if every user is, otherwise partly
			// selected.
			class1.setSelectAll(isSelectall);
			class1.setSelectPart(!isSelectall);
		} else {
			boolean isSelectall = true;
			for (User us : users) {
				if (us.isSelected()) {
					isSelectall = false;
					break;
				}
			}
			// After a deselect the class can't be fully selected; it stays partly selected while
			// any other user is still selected.
			class1.setSelectAll(false);
			class1.setSelectPart(!isSelectall);
		}
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ViewHolder.bindView(this, position, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		// The base call redraws the rows; the scan below then reports whether anything is
		// selected.
		super.notifyDataSetChanged();
		if (selectStateListener != null) {
			boolean hasSelected = false;
			// Scans allClasses, the activity's shared list, not just this adapter's classes, so a
			// selection in any class counts; an empty list reports false.
			for (IMClass imClass : allClasses) {
				if (imClass.isSelectAll() || imClass.isSelectPart()) {
					hasSelected = true;
					break;
				}
			}

			selectStateListener.onSelectStateChanged(hasSelected);
		}
	}

	public void setSelectStateListener(SelectStateListener selectStateListener) {
		this.selectStateListener = selectStateListener;
	}

	public interface SelectStateListener {
		public void onSelectStateChanged(boolean hasSelected);
	}

	int avatarSize;
	String imageSuffix;
	LayoutInflater inflater;
	public final int expandedGroup;

	static class ViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView countView;
		private ImageView checkView;
		private ImageView indicatorView;
		private View rootView;
		AnimatedExpandableHasMeasureListView groupList;

		/**
		 * Inflates one row and stores the holder as the root's tag, which bindView reads back to
		 * reuse a recycled convertView.
		 */
		public ViewHolder(PickClassAdapter adapter, ViewGroup parent) {
			rootView = adapter.inflater.inflate(
					R.layout.pick_class_view_type_layout, parent, false);
			avatarView = (ImageView) rootView
					.findViewById(R.id.class_avatar);
			nameView = (TextView) rootView
					.findViewById(R.id.class_name);
			indicatorView = (ImageView) rootView
					.findViewById(R.id.class_indicator);
			checkView = (ImageView) rootView
					.findViewById(R.id.class_select_listView);
			// grouplist
			groupList = (AnimatedExpandableHasMeasureListView) rootView
					.findViewById(R.id.pick_list);
			countView = (TextView) rootView
					.findViewById(R.id.class_name_num);
			rootView.setTag(this);
		}

		public static View bindView(final PickClassAdapter adapter,
				final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder(adapter, parent);
			} else {
				// A recycled row keeps its holder, so every view below is rebound from scratch for
				// the new position.
				holder = (ViewHolder) convertView.getTag();
			}

			final IMClass class1 = (IMClass) adapter.getItem(position);

			holder.nameView.setText(class1.getFullName());
			ArrayList<User> classUsers = adapter.usersByClass.get(class1
					.getClassId());
			// The member count is the size of the class's user list, shown as, for example,
			// "[12人]" for twelve users.
			holder.countView.setText("[" + classUsers.size() + "人]");
			// The all flag wins over the part flag, so a class carrying both shows the full check.
			if (class1.isSelectAll()) {
				holder.checkView
						.setImageResource(R.drawable.icon_connect_select);
			} else if (class1.isSelectPart()) {
				holder.checkView
						.setImageResource(R.drawable.icon_connect_part);
			} else {
				holder.checkView
						.setImageResource(R.drawable.icon_connect_checkbox);
			}
			// The class is stored on the icon so SelectClickListener can read it back from the
			// clicked view.
			holder.checkView.setTag(class1);

			String logoUrl = class1.getClassAvatar();
			if (TextUtils.isEmpty(logoUrl)) {
				holder.avatarView
						.setImageResource(R.drawable.avatar_person_small);
			} else {
				// The suffix derived from the 24dp avatar size is appended to the URL, and the
				// default avatar is used as the placeholder.
				ImageLoadHelper.loadImage(
						logoUrl + adapter.imageSuffix, holder.avatarView,
						adapter.avatarSize, adapter.avatarSize,
						R.drawable.avatar_person_small);
			}
			holder.checkView.setOnClickListener(new SelectClickListener(adapter));
			// A new nested adapter is built on every bind, so a recycled row does not keep the
			// previous class's members.
			classAdapter = new PickClassMembersAdapter(activity, class1,
					position, adapter.classes, adapter.classesById,
					adapter.usersByClass);
			holder.groupList.setAdapter(classAdapter);
			holder.groupList.setOnGroupClickListener(new GroupClickListener(holder));
			holder.groupList
					.setOnGroupExpandListener(new GroupExpandListener(holder));
			// The same group index is expanded in every row's nested list.
			if (adapter.expandedGroup != -1) {
				holder.groupList.expandGroup(adapter.expandedGroup);
			}

			return holder.rootView;
		}
	}

}
