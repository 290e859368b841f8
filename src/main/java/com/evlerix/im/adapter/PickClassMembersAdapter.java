/*
 * Builds the member rows of one class from two sources: the activity's userMap gives allTeachers
 * and allParents, and the usersByClassId argument gives the teacher and parent rows actually
 * shown. The constructor fixes the counts, creates one ComplexObject header per non-empty role and
 * takes selectState, the class object from the activity's classMap, whose flags every other method
 * reads or writes. Taps on a user row are handled by ChildClickListener and taps on a header
 * checkbox by RoleGroupClickListener. toggleGroupSelection and updateSelectionState set the users'
 * selected flags and the class flags, then notify PickClassAdapter.groupSelectListener with
 * classIndex.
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
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.PublishStatePickUsersTypeActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.AnimatedExpandableHasMeasureListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable list of one class's members, split into a teacher group and a parent group, with a
 * checkbox per user and a select-all per group. The selection flags are kept on the IMClass taken
 * from PublishStatePickUsersTypeActivity.classMap, so changes here show wherever that object is
 * read.
 */
public class PickClassMembersAdapter extends AnimatedExpandableHasMeasureListView.AnimatedExpandableListAdapter {

	LayoutInflater inflater;
	int avatarSize;
	/**
	 * Suffix from ImageSizeUtils for avatarSize, appended to every avatar URL of the member rows.
	 */
	String avatarParam;
	
	/**
	 * One ComplexObject per non-empty role; its size is the group count.
	 */
	ArrayList<Object> groups;
	/**
	 * Rows shown in the two groups, filled once by the constructor; the User objects are shared
	 * with usersByClassId, so setSelected on them shows wherever those users are read.
	 */
	ArrayList<User> teachers=new ArrayList<User>();
	ArrayList<User> parents=new ArrayList<User>();
	private IMClass classInfo;
	BaseActivity activity;
	ArrayList<IMClass> classes;
	HashMap<String,ArrayList<User>> usersByClass;
	HashMap<String,IMClass> classMap;
	/**
	 * Passed to PickClassAdapter.groupSelectListener on every selection change.
	 */
	private int classIndex;
	/**
	 * Every teacher and every parent of the class in the activity's userMap; these lists can
	 * differ from the rows shown.
	 */
	ArrayList<User> allTeachers=new ArrayList<User>();
	ArrayList<User> allParents=new ArrayList<User>();
	/**
	 * The class entry from the activity's classMap whose flags the headers show and every
	 * selection change writes; the class id must be in that map, since every bind and toggle reads
	 * it.
	 */
	private IMClass selectState;
	
	
	

	/**
	 * Type values stored on the headers; getChild, the child count and the header binding all
	 * branch on them.
	 */
	public static final int TYPE_TEACHER = 0;
	public static final int TYPE_PARENT = 1;
	/**
	 * The parent count of this adapter, read when drawing the teacher header's divider.
	 */
	private int parentCountStatic=0;

	/**
	 * Constructor
	 */
	public PickClassMembersAdapter(BaseActivity act, IMClass aClassInfo, int index
			,ArrayList<IMClass> classList,HashMap<String,IMClass> classMap,
			HashMap<String,ArrayList<User>> usersByClassId) {
		activity = act;
		classInfo = aClassInfo;
		classes = classList;
		this.classMap = classMap;
		usersByClass = usersByClassId;
		classIndex = index;
		inflater = LayoutInflater.from(act);
		// The 24dp size in pixels requested for the small avatars of the member rows.
		avatarSize = act.getResources().getDimensionPixelSize(R.dimen.size_24dp);
		avatarParam =  ImageSizeUtils.getSizeSuffix(avatarSize);
		//更新选择状态
		selectState = PublishStatePickUsersTypeActivity.classMap.get(classInfo.getClassId());
		
		
		// Role 0 is a parent and any other role is a teacher. The class id must have an entry in
		// userMap, or get returns null and the loop throws. allTeachers and allParents come from
		// the activity's userMap.
		for(int j=0;j<PublishStatePickUsersTypeActivity.userMap.get(classInfo.getClassId()).size();j++){
			 if(PublishStatePickUsersTypeActivity.userMap.get(classInfo.getClassId()).get(j).getRoleId()==0){
				 allParents.add(PublishStatePickUsersTypeActivity.userMap.get(classInfo.getClassId()).get(j));
			 }else{
				 allTeachers.add(PublishStatePickUsersTypeActivity.userMap.get(classInfo.getClassId()).get(j)); 
			 }
		 }
		// teachers and parents, the rows actually shown, come from usersByClassId, which must also
		// contain the class id.
		for(int j=0;j<usersByClassId.get(classInfo.getClassId()).size();j++){
			 // Role 0 goes to parents and every other role to teachers, so each user lands in
			 // exactly one of the two lists.
			 if(usersByClassId.get(classInfo.getClassId()).get(j).getRoleId()==0){
				 parents.add(usersByClassId.get(classInfo.getClassId()).get(j));
			 }else{
				 teachers.add(usersByClassId.get(classInfo.getClassId()).get(j)); 
			 }
		 }
		
		// The counts are fixed here. Row counts and header titles use them, not the live list
		// sizes.
		allTeacherCount=allTeachers.size();
		allParentCount=allParents.size();
		
		teacherCount = teachers.size();
		parentCount = parents.size();
		
		// Read by bindGroupView to show the divider under the teacher header only when a parent
		// group follows it.
		parentCountStatic=parentCount;
		
		// Create group items
		groups = new ArrayList<Object>();
		// 老师
		if (teacherCount > 0) {
			// Groups are ordered teacher then parent, and a role with no users gets no group. So
			// position 0 is the parent group when there are no teachers. The title for 3 teachers
			// reads "老师 [3人]".
			ComplexObject teacherComplex = new ComplexObject();
			teacherComplex.setName("老师" + " [" + teachers.size() + "人" + "]");
			teacherComplex.setType(TYPE_TEACHER);

			// Add teacher group
			groups.add(teacherComplex);
		}

		// 家长
		if (parentCount > 0) {
			ComplexObject parentComplex = new ComplexObject();
			parentComplex.setName("家长" + " [" + parents.size() + "人" + "]");
			parentComplex.setType(TYPE_PARENT);
			
			// With both roles present the parent header is at position 1; with no members at all,
			// groups stays empty and the list shows no headers.
			groups.add(parentComplex);
		}
		
		
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Branch on the group type, not the position, because positions shift when the teacher
		// group is absent.
		if (((ComplexObject)groups.get(groupPosition)).getType() == TYPE_TEACHER) {
			// childPosition indexes the shown teachers list, never allTeachers.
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
		// Group 1, child 5 gives 105. The ids stay distinct only while a group has fewer than 100
		// children.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids above are positions, not user identities.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The static holder method builds or reuses the header view and wires its checkbox.
		return GroupViewHolder.bindGroupView(this, groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return ChildViewHolder.bindChildView(this, groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Any header type other than TYPE_TEACHER reports the parent count.
		return ((ComplexObject)groups.get(groupPosition)).getType() == TYPE_TEACHER ? teacherCount : parentCount;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}



	/**
	 * If the role is fully selected, every user of that role is cleared; otherwise every user is
	 * ticked. The class-level all/part flags are then derived from the other role's flags. Any
	 * groupType other than TYPE_PARENT is handled as teachers.
	 */
	public void toggleGroupSelection(final int groupType) {

		/**
		 * 点击全选按钮，或取消全选的作用
		 */
			if (groupType == TYPE_PARENT) { // 选择家长
				
				// A set full-role flag means the tap clears the role; otherwise it ticks everyone,
				// so a partly selected role becomes fully selected.
				if(selectState.isSelectParent()){ //这时是去掉选择
					// Only the shown parents rows change, not allParents.
					for (final User parent : parents) {
						parent.setSelected(false);
					}
					// Clearing a role always ends whole-class selection and both of that role's
					// flags.
					selectState.setSelectAll(false);   //设置所有选择是状态为false
					selectState.setSelectParent(false);
					selectState.setSelectParentPart(false);
					// With no teachers, clearing the parents leaves nothing selected, so part is
					// false.
					if(teachers.size()>0){  //如果老师全选或部份选择
						// Example: teachers partly ticked keep the class partly selected; teachers
						// with no flag set leave the class with nothing selected.
						if(selectState.isSelectTeacher() || selectState.isSelectTeacherPart())
						selectState.setSelectPart(true); //调到半选状态
						else
						selectState.setSelectPart(false);
					}else{ 
						selectState.setSelectPart(false);
					}
					
				}else{
					for (final User parent : parents) {
						parent.setSelected(true);
					}
					selectState.setSelectParent(true);  //设置家长时全选择状态
					// The role is now full, so its part flag is cleared before the class flags are
					// derived.
					selectState.setSelectParentPart(false);
					// The whole class counts as selected only when the other role is fully
					// selected or has no users.
					if(teachers.size()>0){   //班级里有老师
						// Partly selected teachers do not count, so the class stays partial until
						// the teacher header is full too.
						if(selectState.isSelectTeacher()){   //如果老师也是全选时
							selectState.setSelectAll(true);   //设置整个班级全选
							selectState.setSelectPart(false); 
						}else{
							selectState.setSelectAll(false);   //设置整个班级半选
							selectState.setSelectPart(true); 
						}
					}else{  //班级里没有老师
						selectState.setSelectAll(true);   //设置整个班级全选
						selectState.setSelectPart(false); 
					}
				}
				
			} else {   //选择老师
				// Mirrors the parent branch with the roles swapped.
				if (selectState.isSelectTeacher()) {
					for (final User teacher : teachers) {
						teacher.setSelected(false);
					}
					selectState.setSelectAll(false);   //设置所有选择是状态为false
					selectState.setSelectTeacher(false);
					selectState.setSelectTeacherPart(false);
					// This branch checks allParents, the activity-wide list, not the parents rows
					// shown here.
					if(allParents.size()>0){  //如果家长全选或部份选择
						if(selectState.isSelectParent() || selectState.isSelectParentPart())
						selectState.setSelectPart(true); //调到半选状态
						else
						selectState.setSelectPart(false);
					}else{ 
						selectState.setSelectPart(false);
					}
					
				} else {
					for (final User teacher : teachers) {
						teacher.setSelected(true);
					}
					selectState.setSelectTeacher(true);  //设置老师时全选择状态
					selectState.setSelectTeacherPart(false);
					// A class whose userMap lists no parents is marked fully selected when the
					// teacher header ticks all shown teachers.
					if(allParents.size()>0){   //班级里有家长
						if(selectState.isSelectParent()){   //如果家长也是全选时
							selectState.setSelectAll(true);   //设置整个班级全选
							selectState.setSelectPart(false); 
						}else{
							selectState.setSelectAll(false);   //设置整个班级半选
							selectState.setSelectPart(true); 
						}
					}else{  //班级里没有家长
						selectState.setSelectAll(true);   //设置整个班级全选
						selectState.setSelectPart(false); 
					}
				}
				
			}

			// Notify the data change.
			notifyDataSetChanged();
			
			// The flags must be set before these calls, because the redraw and the class-list
			// callback both read selectState.
			PickClassAdapter.groupSelectListener.onGroupSelected(classIndex);    //回调  更新右侧的选择班级框
	}


	/** 根据用户的选择状态更新班级的选择状态
	 * @param selectUser  选择时的用户
	 * @param groupPosition 用户所在分组的位置
	 * */
	void updateSelectionState(User selectUser,int groupPosition) {
		
		// Both full flags are recomputed from every user. An empty list counts as fully selected:
		// with no teachers and all parents ticked, selectAll becomes true. Only the clicked user's
		// role has its part flag updated.
		if(selectUser.isSelected()){  //如果选中为true
			boolean isAllParentSelect=true;  //全部家长是否都已经选择
			for(int i=0;i<parents.size();i++){     
				if(!parents.get(i).isSelected()){
					isAllParentSelect=false;
					break;
				}
			}
			
			boolean isAllTeacherSelect=true;  //全部老师是否都已经选择
			for(int i=0;i<teachers.size();i++){     
				if(!teachers.get(i).isSelected()){
					isAllTeacherSelect=false;
					break;
				}
			}
			
			// Example: 2 of 2 parents and 1 of 3 teachers ticked gives selectParent true,
			// selectTeacher false, selectAll false and selectPart true.
			boolean isAllSelect=isAllParentSelect&&isAllTeacherSelect;
			
			selectState.setSelectAll(isAllSelect);
			selectState.setSelectParent(isAllParentSelect);
			selectState.setSelectTeacher(isAllTeacherSelect);
			// Role 0 updates the parent part flag and any other role the teacher one, matching how
			// the constructor split the lists.
			if(selectUser.getRoleId()==0){
				selectState.setSelectParentPart(!isAllParentSelect);
			}else{
				selectState.setSelectTeacherPart(!isAllTeacherSelect);
			}
			// selectPart is set exactly when not everything is ticked, including when only one
			// user is.
			selectState.setSelectPart(!isAllSelect);
		}else{  //取消选择
			// Here selectAll and the clicked role's full flag are always cleared. That role's part
			// flag stays set while any of its users is still ticked.
			boolean isParentNotSel=true;  //家长有没有一个选择
			// These loops look for any ticked user and stop at the first one.
			for(int i=0;i<parents.size();i++){     
				if(parents.get(i).isSelected()){
					isParentNotSel=false;
					break;
				}
			}
			boolean isTeacherNotSel=true;  //老师有没有一个选择
			for(int i=0;i<teachers.size();i++){     
				if(teachers.get(i).isSelected()){
					isTeacherNotSel=false;
					break;
				}
			}
			
			boolean isTAndPNotSel=isTeacherNotSel&&isParentNotSel;  //老师家长都没有选择
			
			selectState.setSelectAll(false);  //只要是有一个取消选择了，那么全选就是false
			// Example: unticking the last ticked parent leaves selectParentPart false; unticking
			// one of three ticked parents keeps it true.
			if(selectUser.getRoleId()==0){
				selectState.setSelectParentPart(!isParentNotSel);  //家长是不是完全没选择
				selectState.setSelectParent(false);  
			}else{
				selectState.setSelectTeacherPart(!isTeacherNotSel);
				selectState.setSelectTeacher(false);  
			}
			
			// The class stays partly selected while any shown teacher or parent is still ticked.
			selectState.setSelectPart(!isTAndPNotSel); 
		}  
		
		
		// Runs whether or not a selection listener is set.
		PickClassAdapter.groupSelectListener.onGroupSelected(classIndex);    //回调  更新右侧的选择班级框
		
		// Reports whether any class in the activity's classList has anything selected, stopping at
		// the first match.
		if (selectionListener != null) {
			// Reads the flags of every class in the activity's classList, so selections in other
			// classes count too; this class's changes appear there only when classList holds the
			// same objects as classMap.
			for(final IMClass aClassInfo : PublishStatePickUsersTypeActivity.classList){
				if(aClassInfo.isSelectAll()||aClassInfo.isSelectPart()){
					selectionListener.onSelectionChanged(true);
					return;
				}
			}
			// Reached only when no class has a full or part flag set.
			selectionListener.onSelectionChanged(false);
		}
		
		
	}


	private int allTeacherCount=0;
	private int allParentCount=0;
	/**
	 * teacherCount and parentCount give the header titles and the child counts.
	 */
	private int teacherCount=0;
	private int parentCount = 0;
	/**
	 * Optional; when null, the selection summaries are skipped.
	 */
	private SelectionListener selectionListener;

	/**
	 * View holders
	 */
	static class GroupViewHolder {
		private View root;
		private ImageView avatar;
		private TextView name;
		private ImageView select;
		private ImageView indicator;
		private View line;

		public GroupViewHolder(PickClassMembersAdapter outer, ViewGroup parent) {
			// The holder is stored as the view tag so that recycled rows skip inflating and the
			// lookups.
			root = outer.inflater.inflate(R.layout.pick_tp_view_layout, parent, false);
			avatar = (ImageView)root.findViewById(R.id.class_avatar);
			name = (TextView)root.findViewById(R.id.class_name);
			indicator = (ImageView)root.findViewById(R.id.class_indicator);
			select = (ImageView)root.findViewById(R.id.class_select);
			// tp_line_view is the divider whose visibility bindGroupView sets.
			line = root.findViewById(R.id.tp_line_view);

			// Set holder
			root.setTag(this);
		}

		/**
		 * Static, so the adapter is passed as outer; a nested class may read its private counts
		 * and selectState directly.
		 */
		public static View bindGroupView(PickClassMembersAdapter outer, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder(outer, parent);
			} else {
				// convertView must carry a GroupViewHolder tag, as views built by the constructor
				// do.
				holder = (GroupViewHolder)convertView.getTag();
			}

			ComplexObject complex = (ComplexObject)outer.getGroup(groupPosition);

			// An expanded group shows the close icon and a collapsed group the open icon.
			if (isExpanded) {
				holder.indicator.setImageResource(R.drawable.icon_contact_close);
			} else {
				holder.indicator.setImageResource(R.drawable.icon_contact_open);
			}
			if (complex.getType() == TYPE_TEACHER) {
				// The title is rebuilt from the fixed count and, unlike the stored header name,
				// has no space, e.g. 老师[3人].
				holder.name.setText("老师" + "[" + outer.teacherCount + "人" + "]");
				holder.avatar.setImageResource(R.drawable.pick_teacher);
				
				// Full selection takes precedence over partial. If neither is set, the empty
				// checkbox is shown.
				if(outer.selectState.isSelectTeacher()){
					holder.select.setImageResource(R.drawable.icon_connect_select);
				}else if(outer.selectState.isSelectTeacherPart()){
					holder.select.setImageResource(R.drawable.icon_connect_part);
				}else{
					holder.select.setImageResource(R.drawable.icon_connect_checkbox);
				}
				
			} else {
				holder.name.setText("家长" + "[" + outer.parentCount + "人" + "]");
				holder.avatar.setImageResource(R.drawable.pick_parent);
				// The parent checkbox follows the same order: full, then part, then empty.
				if(outer.selectState.isSelectParent()){
					holder.select.setImageResource(R.drawable.icon_connect_select);
				}else if(outer.selectState.isSelectParentPart()){
					holder.select.setImageResource(R.drawable.icon_connect_part);
				}else{
					holder.select.setImageResource(R.drawable.icon_connect_checkbox);
				}
			}

			// The divider under the teacher header appears only when a parent group follows. The
			// parent header is always last and never shows it.
			if (complex.getType() == TYPE_TEACHER) {
				if(outer.parentCountStatic>0){
					holder.line.setVisibility(View.VISIBLE);
				}else{
					holder.line.setVisibility(View.GONE);
				}
			} else {
				holder.line.setVisibility(View.GONE); //画 父节点之间的横线
			}

			
			// The checkbox carries selectState as its tag; the listener below gets the adapter and
			// the header object.
			holder.select.setTag(outer.selectState);
			// A new listener is attached on each bind so that a recycled header acts on the group
			// it now shows.
			holder.select.setOnClickListener(new RoleGroupClickListener(outer, complex));
			
			return holder.root;
		}
	}
	
	static class ChildViewHolder {
		private View rootView;
		ImageView select;
		/**
		 * Favourite marker, hidden with INVISIBLE so the row keeps its layout.
		 */
		private View star;
		private ImageView avatar;
		private TextView name;

		public ChildViewHolder(PickClassMembersAdapter outer, ViewGroup parent) {
			// Create root
			rootView = outer.inflater.inflate(R.layout.pick_user_view_layout, parent, false);
			star = rootView.findViewById(R.id.contacts_star);
			name = (TextView)rootView.findViewById(R.id.class_name);
			select = (ImageView)rootView.findViewById(R.id.class_select);
			avatar = (ImageView)rootView.findViewById(R.id.class_avatar);

			// Set holder
			rootView.setTag(this);
		}

		public static View bindChildView(PickClassMembersAdapter outer, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder(outer, parent);
			} else {
				// A reused view must carry a ChildViewHolder tag, as views from the constructor
				// do.
				holder = (ChildViewHolder)convertView.getTag();
			}

			// Looked up by group type, so the same position can yield a teacher or a parent.
			User user = (User)outer.getChild(groupPosition, childPosition);

			holder.name.setText(user.getShowName());
			
			// Each bind resets the checkbox from the user's own flag, so a recycled row never
			// keeps another user's tick.
			if (user.isSelected()) {
				holder.select.setImageResource(R.drawable.icon_connect_select);
			} else {
				holder.select.setImageResource(R.drawable.icon_connect_checkbox);
			}
			
			if(user.isFav()){
				holder.star.setVisibility(View.VISIBLE);
			}else{
				holder.star.setVisibility(View.INVISIBLE);
			}

			
			String avatarUrl = user.getAvatar();
			// An empty or null avatar URL shows the small placeholder directly; otherwise the URL
			// with avatarParam appended is loaded at avatarSize with the same placeholder.
			if (TextUtils.isEmpty(avatarUrl)) {
				holder.avatar.setImageResource(R.drawable.avatar_person_small);
			} else {
				ImageLoader.displayImage(avatarUrl + outer.avatarParam, holder.avatar, outer.avatarSize,outer.avatarSize, R.drawable.avatar_person_small);
			}

			
			// A new listener is attached on each bind so that a recycled row toggles the user it
			// now shows.
			holder.rootView.setOnClickListener(new ChildClickListener(user, holder, outer, groupPosition));
			
			return holder.rootView;
		}
	}
	
	/**
	 * Told true when any class in the activity's classList has a full or part flag set, false
	 * otherwise.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(boolean hasSelection);
	}
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
	
	/**
	 * After each redraw, tells the listener whether any class in classList has anything selected.
	 */
	@Override
	public void notifyDataSetChanged() {
		// The base notification comes first, then the same classList scan as in
		// updateSelectionState.
		super.notifyDataSetChanged();
		if (selectionListener != null) {
			
			for(final IMClass aClassInfo : PublishStatePickUsersTypeActivity.classList){
				if(aClassInfo.isSelectAll()||aClassInfo.isSelectPart()){
					selectionListener.onSelectionChanged(true);
					return;
				}
			}
			selectionListener.onSelectionChanged(false);
		}
		
	}

}
