/*
 * Builds the row list for a class contacts screen and draws it in a ListView. Each of the three
 * constructors records its mode (share with class and callback, filtered ids, or hidden teachers)
 * and then calls initialize. initialize fills items with an optional class card, the teachers, a
 * parents header and the parents, and caches pixel sizes and their URL suffixes. getItemViewType
 * classifies each item, and getView hands it to the matching static holder, which inflates or
 * reuses a row and binds it. Clicks on the class card go to one ContactsClickListener, which reads
 * the adapter's activity, class, callback, share item and default room.
 */
package com.evlerix.im.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.fragment.ShareLauncher;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.ComplexObject;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactsAdapter extends BaseAdapter {
	/**
	 * Row kinds returned by getItemViewType; each must stay below getViewTypeCount, since ListView
	 * uses them to pick which views it may recycle for a row.
	 */
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_CHAT_ROOM = 1;
	public static final int TYPE_NEW_CHAT_ROOM = 2;
	public static final int TYPE_USER = 3;
	public static final int TYPE_CLASS_CARD = 4;

	/**
	 * Pixel sizes read from dimension resources in initialize, paired with the ChatIdCodec
	 * suffixes that the holders append to image URLs before loading.
	 */
	int avatarSize;
	int classAvatarSize;
	int backgroundSize;
	String avatarParam;
	String classAvatarParam;
	String backgroundParam;

	/**
	 * Only used as the initial capacity of items; it counts users alone, so the class card and the
	 * parents header make the list grow past it.
	 */
	int totalCount = 0;
	boolean hideTeachers = false;
	boolean selectable = false;
	/**
	 * Lookups search this string for ",id,", so it is expected to hold ids each wrapped in commas;
	 * with ",7,12," user 12 matches and user 1 does not.
	 */
	String filterUserIds;
	IMClass classInfo;
	Resources resources;
	LayoutInflater inflater;

	/**
	 * Set only by the share constructor; a non-null shareItem makes the class chat and private
	 * chat buttons share it instead of opening the chat.
	 */
	ShareItem shareItem = null;
	/**
	 * Also set only by the share constructor; a non-null callback lets teachers switch personal
	 * mode from the class card.
	 */
	protected ShareLauncher callback = null;
	BaseActivity activity;
	
	/**
	 * Room whose id is "0", found in initialize; stays null when the adapter is selectable or no
	 * such room exists.
	 */
	private ChatRoom defaultRoom = null;

	/**
	 * One listener shared by every class-card button; it dispatches on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new ContactsClickListener(this);

	/**
	 * Share mode: the class, callback and share item are stored before initialize runs, because
	 * initialize builds the class card only when classInfo is non-null and the adapter is not
	 * selectable.
	 */
	public ContactsAdapter(BaseActivity activity, ShareLauncher cb,
			Contacts contacts, IMClass classInfo, boolean selectable, ShareItem item) {
		this.classInfo = classInfo;
		this.callback = cb;
		this.shareItem = item;
		initialize(activity, contacts, selectable);
	}

	/**
	 * Filter mode: classInfo stays null, so no class card is built, and filterUserIds decides
	 * which user rows are disabled.
	 */
	public ContactsAdapter(BaseActivity activity, Contacts contacts,
			String filterUserIds, boolean selectable) {
		this.filterUserIds = filterUserIds;
		initialize(activity, contacts, selectable);
	}

	/**
	 * Always selectable, so no chat rooms are read and no class card is built; hideTeachers drops
	 * every teacher row.
	 */
	public ContactsAdapter(BaseActivity activity, Contacts contacts,
			boolean hideTeachers) {
		this.hideTeachers = hideTeachers;
		initialize(activity, contacts, true);
	}

	/**
	 * Reads classInfo and hideTeachers, so the calling constructor must assign them first. In
	 * selectable mode the room list stays empty and defaultRoom stays null.
	 */
	private void initialize(BaseActivity activity, Contacts contacts,
			boolean selectable) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.resources = activity.getResources();

		ArrayList<ChatRoom> rooms = new ArrayList<ChatRoom>();
		if (!selectable) {
			rooms = contacts.getChatRooms();
		}
		// Stops at the first room with id "0"; later rooms with the same id are ignored.
		for (ChatRoom room : rooms) {
			if ("0".equals(room.getRoomId())) {
				defaultRoom = room;
				break;
			}
		}

		ArrayList<User> users = contacts.getUsers();

		totalCount += users.size();
		items = new ArrayList<Object>(totalCount);

		// class stat card
		if (!selectable && classInfo != null) {
			// The card name packs two stored strings for this class, the newest notice and the
			// newest parent state, joined by a colon; ClassCardViewHolder splits it back apart to
			// decide which new dots to show.
			ComplexObject statCard = new ComplexObject();
			statCard.setName(UserPrefs.getStringPrefOrDefault(String.format("newest_class_notice_key%s", classInfo.getClassId()), "") + ":"
					+ UserPrefs.getStringPrefOrDefault(String.format("newest_parent_state_key%s", classInfo.getClassId()), ""));
			statCard.setObject(classInfo);
			statCard.setType(TYPE_CLASS_CARD);
			items.add(statCard);
		}

		// Teachers keep their order from contacts. After the loop the last item is the last
		// teacher added, so it gets the bottom flag that hides its divider.
		boolean hasTeachers = false;
		if (!hideTeachers) {
			for (User user : users) {
				if (user.isTeacher()) {
					items.add(user);
					hasTeachers = true;
				}
			}
		}
		if (hasTeachers) {
			((User) items.get(items.size() - 1)).setBottom(true);
		}
		// The parents header is added even when there are no parents and even when teachers are
		// hidden.
		ComplexObject categoryParent = new ComplexObject();
		categoryParent.setName("家长");
		categoryParent.setType(TYPE_CATEGORY);
		items.add(categoryParent);
		boolean hasParents = false;
		for (User user : users) {
			if (!user.isTeacher()) {
				items.add(user);
				hasParents = true;
			}
		}
		// Set only after a parent was added, so the last item is then a User and the cast holds.
		if (hasParents) {
			((User) items.get(items.size() - 1)).setBottom(true);
		}
		avatarSize = activity.getResources().getDimensionPixelSize(
				R.dimen.contacts_item_avatar_size);
		classAvatarSize = activity.getResources().getDimensionPixelSize(
				R.dimen.size_80dp);
		avatarParam = ChatIdCodec.sizeParam(avatarSize);
		classAvatarParam = ChatIdCodec.sizeParam(classAvatarSize);
		backgroundSize = activity.getResources().getDimensionPixelSize(R.dimen.size_260dp);
		backgroundParam = ChatIdCodec.widthParam(backgroundSize);
		// Assigned last; the user holder reads it to show or hide the check box.
		this.selectable = selectable;
	}

	public int getClassAvatarSize() {
		return classAvatarSize;
	}
	
	public int getBackgroundSize() {
		return backgroundSize;
	}
	
	public ChatRoom getDefaultRoom() {
		return defaultRoom;
	}

	ArrayList<Object> items;

	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);
		int type;
		if (object instanceof ComplexObject) {
			type = ((ComplexObject) object).getType();
		} else if (((object instanceof ChatRoom)
				&& ((ChatRoom) object).getClassId() == null)) {
			type = TYPE_NEW_CHAT_ROOM;
		} else if (object instanceof ChatRoom) {
			type = TYPE_CHAT_ROOM;
		} else {
			type = TYPE_USER;
		}
		return type;
	}

	/**
	 * Marks every User row selected on the model objects and returns their ids; the set collapses
	 * duplicate ids, so its size can be below countUsers.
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

	/**
	 * Counts User rows only, skipping the class card and headers.
	 */
	public int countUsers() {
		int count = 0;
		for (Object object : items) {
			if (object instanceof User) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Clears the selected flag on every User row and redraws, undoing selectAll.
	 */
	public void clearSelection() {
		for (Object object : items) {
			if (object instanceof User) {
				User user = (User) object;
				user.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	public String getAvatarParam() {
		return avatarParam;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		int type = getItemViewType(position);
		if (type == TYPE_CATEGORY || type == TYPE_CLASS_CARD) {
			enabled = false;
		} else if (type == TYPE_USER) {
			if (!TextUtils.isEmpty(filterUserIds)) {
				User user = (User) getItem(position);
				enabled = !filterUserIds.contains("," + user.getUserId() + ",");
			}
		}
		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_CLASS_CARD) {
			return ClassCardViewHolder.bindView(this, position, convertView, parent);
		} else if (type == TYPE_CATEGORY) {
			return CategoryViewHolder.bindView(this, position, convertView,
					parent);
		} else if (type == TYPE_CHAT_ROOM || type == TYPE_NEW_CHAT_ROOM) {
			return ChatRoomViewHolder.bindView(this, position, convertView,
					parent);
		}
		return UserViewHolder.bindView(this, position, convertView, parent);
	}

	/**
	 * Inflates a user row once and keeps its child views in the root's tag, so recycled rows skip
	 * findViewById.
	 */
	static class UserViewHolder {
		private View rootView;
		private TextView nameView;
		private ImageView selectBox;
		private ImageView avatarView;
		private ImageView teacherIcon;
		private View divider;

		public UserViewHolder(ContactsAdapter adapter, ViewGroup parent) {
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

		public static View bindView(ContactsAdapter adapter, int position,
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
			// Check box picture: the user's own selected flag wins (on), then being listed in
			// filterUserIds (checked), else off; a listed user not yet selected therefore shows
			// checked.
			if (adapter.selectable) {
				holder.selectBox.setVisibility(View.VISIBLE);
				boolean selected = adapter.filterUserIds != null
						&& adapter.filterUserIds.contains("," + user.getUserId() + ",");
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
	 * Draws both room kinds with the same layout and binding.
	 */
	static class ChatRoomViewHolder {
		private View rootView;
		private TextView nameView;
		private ImageView avatarView;
		private View rightButton;
		private View divider;


		public ChatRoomViewHolder(ContactsAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(
					R.layout.chatroom_list_item, parent, false);
			this.nameView = (TextView) rootView.findViewById(R.id.name);
			this.avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
			this.rightButton = rootView.findViewById(R.id.btn_right);
			this.divider = rootView.findViewById(R.id.divider);
			rootView.setTag(this);
		}

		public static View bindView(ContactsAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			ChatRoomViewHolder holder;
			if (convertView == null) {
				holder = new ChatRoomViewHolder(adapter, parent);
			} else {
				holder = (ChatRoomViewHolder) convertView.getTag();
			}
			ChatRoom chatroom = (ChatRoom) adapter.getItem(position);
			holder.nameView.setText(chatroom.getRoomName());
			// The default room builds its avatar from the class avatar plus the size param and
			// hides the right button. Other rooms get the fixed group icon.
			if ("0".equals(chatroom.getRoomId())){
				ImageLoader.load(adapter.classInfo.getClassAvatar() + adapter.getAvatarParam(),
						holder.avatarView,
						R.drawable.icon_chat_room_avatar);
				holder.rightButton.setVisibility(View.GONE);
			}
			else{
				holder.avatarView.setImageResource(R.drawable.avatar_group);
				holder.rightButton.setVisibility(View.VISIBLE);
			}
			// The bottom flag hides the divider under the last room.
			if (chatroom.isBottom()) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			return holder.rootView;
		}
	}
	
	/**
	 * Class header card with the class avatar, school and class name, two new-message dots and
	 * four buttons wired to the adapter's listener.
	 */
	static class ClassCardViewHolder {
		private View rootView;
		private ImageView avatarView;
		private ImageView backgroundView;
		private TextView userNameView;
		private FrameLayout personalBackground;
		private View noticeButton;
		private View parentStateButton;
		private View classChatButton;
		private View privateChatButton;
		private View noticeNewDot;
		private View parentNoticeNewDot;

		public ClassCardViewHolder(ContactsAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(
					R.layout.class_card_list_item, parent, false);
			this.avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
			this.backgroundView = (ImageView) rootView.findViewById(R.id.class_background);
			this.userNameView = (TextView) rootView.findViewById(R.id.user_name);
			this.personalBackground = (FrameLayout) rootView.findViewById(R.id.bg_personal);
			this.noticeButton = rootView.findViewById(R.id.class_notice);
			this.parentStateButton = rootView.findViewById(R.id.parent_state);
			this.classChatButton = rootView.findViewById(R.id.class_chat);
			this.privateChatButton = rootView.findViewById(R.id.private_chat);
			this.noticeNewDot = rootView.findViewById(R.id.class_notice_new);
			this.parentNoticeNewDot = rootView.findViewById(R.id.parent_notice_new);
			rootView.setTag(this);
		}

		public static View bindView(ContactsAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			ClassCardViewHolder holder;
			if (convertView == null) {
				holder = new ClassCardViewHolder(adapter, parent);
			} else {
				holder = (ClassCardViewHolder) convertView.getTag();
			}
			ComplexObject card = (ComplexObject) adapter.getItem(position);
			IMClass iClass = (IMClass) card.getObject();
			// The class avatar URL gets the class-size suffix and loads as a classAvatarSize
			// square.
			ImageLoader.load(iClass.getClassAvatar() + adapter.classAvatarParam,
					holder.avatarView,
					adapter.classAvatarSize, adapter.classAvatarSize,
					R.drawable.icon_chat_room_avatar_big);
			if (!TextUtils.isEmpty(iClass.getClassBackground())) {
			}
			// School name and short name are joined with no separator.
			holder.userNameView.setText(iClass.getSchoolName() + iClass.getShortName());
			// The notice dot is hidden first so a recycled card does not keep a previous state.
			holder.noticeNewDot.setVisibility(View.GONE);
			// Each half of the card name is split on "@-MSG-@" and shows its dot only when exactly
			// two parts result and the second is "new"; "a@-MSG-@new:b@-MSG-@old" shows the notice
			// dot but not the parent-state dot. A name of just ":" splits into zero parts, hence
			// the length check before reading spec[0].
			String name = card.getName();
			if (!TextUtils.isEmpty(name)) {
				String[] spec = name.split(":");
				if (spec.length > 0) {
					String[] values = spec[0].split("@-MSG-@");
					if (values.length == 2 && "new".equals(values[1])) {
						holder.noticeNewDot.setVisibility(View.VISIBLE);
					}
					if (spec.length == 2) {
						String[] value = spec[1].split("@-MSG-@");
						if (value.length == 2 && "new".equals(value[1])) {
							holder.parentNoticeNewDot.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Avatar and background taps switch personal mode through the callback, so they are
			// wired only when the class marks the user as a teacher and a callback was given.
			if (adapter.classInfo.isTeacher() && adapter.callback != null) {
				holder.avatarView.setOnClickListener(adapter.clickListener);
				holder.personalBackground.setOnClickListener(adapter.clickListener);
			}
			// The four buttons are wired on every bind, whether the view is new or recycled.
			holder.noticeButton.setOnClickListener(adapter.clickListener);
			holder.parentStateButton.setOnClickListener(adapter.clickListener);
			holder.classChatButton.setOnClickListener(adapter.clickListener);
			holder.privateChatButton.setOnClickListener(adapter.clickListener);
			return holder.rootView;
		}
	}

	/**
	 * Header row that shows the ComplexObject's name as its title.
	 */
	static class CategoryViewHolder {
		private View rootView;
		private TextView titleView;

		public CategoryViewHolder(ContactsAdapter adapter, ViewGroup parent) {
			this.rootView = adapter.inflater.inflate(R.layout.chat_category,
					parent, false);
			this.titleView = (TextView) rootView.findViewById(R.id.title);
			rootView.setTag(this);
		}

		public static View bindView(ContactsAdapter adapter, int position,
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
