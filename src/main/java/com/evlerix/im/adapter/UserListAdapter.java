/*
 * Builds a sectioned user list for a class and draws it in a ListView. The constructor sorts users
 * into favourites, teachers and parents, adds a header with a count before each non-empty group,
 * marks each group's last user as bottom, and registers the parents' list positions with
 * ContactIndexer. getItemViewType classifies each row, and getView hands it to a static holder
 * that inflates or reuses a view and binds it. selectAll marks every user selected and returns
 * their ids.
 */
package com.evlerix.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.ComplexObject;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ContactIndexer;

import java.util.ArrayList;
import java.util.HashSet;

public class UserListAdapter extends BaseAdapter {
	/**
	 * Row kinds; each value must stay below getViewTypeCount, which returns 4.
	 */
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_END = 3;

	int avatarSize;
	int thumbSize;
	String avatarParam;
	String thumbParam;

	private boolean selectable = false;
	private IMClass classInfo;

	ArrayList<Object> items;
	LayoutInflater inflater;

	/**
	 * Read by the user holder, which treats a user as checked when this string contains the id
	 * anywhere as a substring.
	 */
	String selectedIds;

	public UserListAdapter(BaseActivity activity, IMClass classInfo,
			Contacts contacts, boolean selectable) {
		this.inflater = LayoutInflater.from(activity);

		this.selectable = selectable;
		this.classInfo = classInfo;

		/* order: 1. fav, 2. teachers, 3. parents */
		ArrayList<User> favList = new ArrayList<User>();
		ArrayList<User> parentList = new ArrayList<User>();
		ArrayList<User> teacherList = new ArrayList<User>();
		ArrayList<User> users = contacts.getUsers();

		// isFav is tested first, so a favourite teacher goes only into the favourites group.
		for (User obj : users) {
			if (obj.isFav()) {
				favList.add(obj);
			} else if (obj.isTeacher()) {
				teacherList.add(obj);
			} else {
				parentList.add(obj);
			}
		}

		// Capacity covers every user plus four extra rows; at most three headers are added here.
		items = new ArrayList<Object>(users.size() + 4);
		if (favList.size() > 0) {
			// The same User objects are added below, so flagging the last one here hides the
			// divider under that group's final row.
			User user = favList.get(favList.size() - 1);
			user.setBottom(true);

			ComplexObject object = new ComplexObject();
			// Header text is a label followed by the group size, so five favourites give "收藏
			// [5人]".
			object.setName("收藏 [" + favList.size() + "人]");
			object.setType(TYPE_CATEGORY);
			items.add(object);

			items.addAll(favList);
		}

		if (teacherList.size() > 0) {
			User user = teacherList.get(teacherList.size() - 1);
			user.setBottom(true);

			ComplexObject object = new ComplexObject();
			object.setName("老师 [" + teacherList.size() + "人]");
			object.setType(TYPE_CATEGORY);
			items.add(object);

			items.addAll(teacherList);
		}

		if (parentList.size() > 0) {
			User user = parentList.get(parentList.size() - 1);
			user.setBottom(true);

			ComplexObject object = new ComplexObject();
			object.setName("家长 [" + parentList.size() + "人]");
			object.setType(TYPE_CATEGORY);
			// The header goes in before indexing, so items.size() handed to ContactIndexer is the
			// position the first parent takes: two favourites and three teachers give 1+2+1+3+1 =
			// 8.
			items.add(object);

			// add indexes
			ContactIndexer.getInstance().buildUserIndex(parentList, items.size());

			items.addAll(parentList);
		}

		// The avatar size comes from a dimension resource and its suffix from ChatIdCodec; the
		// user holder appends the suffix to each avatar URL.
		avatarSize = activity.getResources().getDimensionPixelSize(
				R.dimen.contacts_item_avatar_size);
		thumbSize = activity.getResources().getDimensionPixelSize(
				R.dimen.size_80dp);
		avatarParam = ChatIdCodec.sizeParam(avatarSize);
		thumbParam = ChatIdCodec.sizeParam(thumbSize);
	}

	/**
	 * Sets the selected flag on every User row and returns their ids; duplicate ids collapse in
	 * the set.
	 */
	public HashSet<String> selectAll() {
		HashSet<String> ids = new HashSet<String>(items.size());
		for (Object object : items) {
			if (object instanceof User) {
				User user = (User) object;
				user.setSelected(true);
				ids.add(user.getUserId());
			}
		}
		notifyDataSetChanged();
		return ids;
	}
	
	@Override
	public int getCount() {
		// Returns 0 while items is null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_USER;

		Object obj = getItem(position);
		if (obj instanceof User) {
			type = TYPE_USER;
		} else if (obj instanceof ComplexObject
				&& ((ComplexObject) obj).getType() == TYPE_CATEGORY) {
			type = TYPE_CATEGORY;
		} else if (obj instanceof ComplexObject
				&& ((ComplexObject) obj).getType() == TYPE_END) {
			type = TYPE_END;
		} else {
			type = TYPE_GROUP;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_CATEGORY;
	}

	public String getAvatarParam() {
		return avatarParam;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		View view;
		if (type == TYPE_CATEGORY) {
			view = CategoryViewHolder.bindView(this, position, convertView,
					parent);
		} else if (type == TYPE_GROUP) {
			view = GroupViewHolder.bindView(this, position, convertView, parent);
		} else if (type == TYPE_END) {
			view = EndViewHolder.bindView(this, position, convertView, parent);
		} else {
			view = UserViewHolder.bindView(this, position, convertView, parent);
		}

		return view;
	}

	/**
	 * Draws a user row with the same layout as the contacts adapter, keeping the child views in
	 * the root's tag for reuse.
	 */
	static class UserViewHolder {
		private View rootView;
		private TextView nameView;
		private ImageView selectBox;
		private ImageView avatarView;
		private ImageView teacherIcon;
		private View divider;

		public UserViewHolder(UserListAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(
					R.layout.contacts_user_list_item, parent, false);
			this.nameView = (TextView) rootView.findViewById(R.id.name);
			this.selectBox = (ImageView) rootView.findViewById(R.id.select_user);
			this.avatarView = (ImageView) rootView
					.findViewById(R.id.user_avatar);
			this.teacherIcon = (ImageView) rootView
					.findViewById(R.id.icon_teacher);
			this.divider = rootView.findViewById(R.id.divider);

			rootView.setTag(this);
		}

		public static View bindView(UserListAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			UserViewHolder holder;
			if (convertView == null) {
				holder = new UserViewHolder(adapter, parent);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			User user = (User) adapter.getItem(position);

			holder.nameView.setText(user.getShowName());

			ImageLoader.load(user.getAvatar() + adapter.getAvatarParam(),
					holder.avatarView, adapter.avatarSize, adapter.avatarSize,
					R.drawable.avatar_person);

			// Check box picture: the user's own selected flag wins (on), then a match in
			// selectedIds (checked), else off.
			if (adapter.selectable) {
				holder.selectBox.setVisibility(View.VISIBLE);
				boolean selected = adapter.selectedIds != null
						&& adapter.selectedIds.contains(user.getUserId());
				int bg = user.isSelected() ? R.drawable.btn_check_on : (selected ? R.drawable.btn_check_checked
						: R.drawable.btn_check_off);
				holder.selectBox.setBackgroundResource(bg);
			} else {
				holder.selectBox.setVisibility(View.GONE);
			}

			// The last user of each group has no divider under it.
			if (user.isBottom()) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			return holder.rootView;
		}
	}

	/**
	 * Group rows are plain strings drawn with the group icon and never show a divider.
	 */
	static class GroupViewHolder {
		private View rootView;
		private TextView nameView;
		private ImageView avatarView;
		private View rightButton;
		private View divider;


		public GroupViewHolder(UserListAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(
					R.layout.chatroom_list_item, parent, false);
			this.nameView = (TextView) rootView.findViewById(R.id.name);
			this.avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
			this.rightButton = rootView.findViewById(R.id.btn_right);
			this.divider = rootView.findViewById(R.id.divider);
			rootView.setTag(this);
		}

		public static View bindView(UserListAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder(adapter, parent);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			String name = (String) adapter.getItem(position);
			holder.nameView.setText(name);
			holder.avatarView.setImageResource(R.drawable.avatar_group);
			holder.divider.setVisibility(View.GONE);
			return holder.rootView;
		}
	}

	/**
	 * Footer row that shows a ComplexObject's name in the end layout.
	 */
	static class EndViewHolder {
		private View rootView;
		private TextView titleView;

		public EndViewHolder(UserListAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(R.layout.chat_end, parent,
					false);
			this.titleView = (TextView) rootView.findViewById(R.id.title);
			rootView.setTag(this);
		}

		public static View bindView(UserListAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			EndViewHolder holder;
			if (convertView == null) {
				holder = new EndViewHolder(adapter, parent);
			} else {
				holder = (EndViewHolder) convertView.getTag();
			}

			ComplexObject object = (ComplexObject) adapter.getItem(position);

			holder.titleView.setText(object.getName());

			return holder.rootView;

		}

	}

	/**
	 * Header row that shows the group label with its count.
	 */
	static class CategoryViewHolder {
		private View rootView;
		private TextView titleView;

		public CategoryViewHolder(UserListAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(R.layout.chat_category,
					parent, false);
			this.titleView = (TextView) rootView.findViewById(R.id.title);
			rootView.setTag(this);
		}

		public static View bindView(UserListAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder(adapter, parent);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			ComplexObject object = (ComplexObject) adapter.getItem(position);

			holder.titleView.setText(object.getName());

			return holder.rootView;

		}

	}
}
