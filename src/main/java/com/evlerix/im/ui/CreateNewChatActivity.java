/*
 * Lets the user pick a contact from their classes, shown as an expandable list with one group per
 * class. A background `ClassListLoadTask` calls `loadClasses`, which fills the `classes`,
 * `usersByClass` and `classById` fields and works out which group to open first. It then posts
 * `MSG_REFRESH_CLASSES`, and `ClassListHandler` runs `refreshClassList` to bind the adapter and
 * listeners. The fields must be filled before that message is handled. The class also provides
 * pinyin helpers and the confirmation dialog used when sharing an item to a chosen user.
 */
package com.evlerix.im.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ClassListAdapter;
import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateNewChatActivity extends BaseActivity implements OnClickListener{
	private static final int MSG_REFRESH_CLASSES = 1;
	
	/**
	 * Read from the launching intent only when the list is refreshed, not in `onCreate`.
	 */
	ShareItem shareItem;
	EditText searchInput;
	ArrayList<IMClass> classes;
	HashMap<String, ArrayList<User>> usersByClass;
	HashMap<String, IMClass> classById;
	AnimatedExpandableListView listView;
	/**
	 * Optional intent extra. The group of the class with this id is expanded once the list is
	 * shown.
	 */
	String defaultOpenClassId;
	ClassListAdapter adapter;
	
	// group expanded on start, -1 if none
	private int defaultGroupIndex = -1;
	
	/**
	 * Shown instead of the list when the user belongs to no class, with join and create buttons.
	 */
	private View emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseViews();
		setContentView(R.layout.publish_state_pick_user_layout);
		findViewById(R.id.back_layout).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("请选择联系人");
		listView = (AnimatedExpandableListView)findViewById(R.id.pick_list);
		
		emptyLayout = findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.join_class).setOnClickListener(this);
		emptyLayout.findViewById(R.id.create_class).setOnClickListener(this);
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		searchInput = (EditText) findViewById(R.id.contact_search);
		
		defaultOpenClassId = getIntent().getStringExtra("defaultOpenClassId");
		
		// The single placeholder character "a" at span range 0..1 is drawn as the search icon, so
		// the hint reads as icon plus text.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("a");
        ssb.setSpan(new ImageSpan(this, R.drawable.icon_search), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" 搜索联系人");
        searchInput.setHint(ssb);
        // `false` means cached class data is used without refreshing contacts from the server.
        DialogHelper.executeTask(new ClassListLoadTask(false), new Boolean[0]);
        
        searchInput.addTextChangedListener(new CreateChatSearchWatcher(this));
	}
	
	
	
	/**
	 * Converts each basic CJK ideograph to its first lowercase, toneless pinyin reading and keeps
	 * every other character as is. For example, a Han character followed by "A1" gives that
	 * reading followed by "A1". Leading and trailing whitespace is trimmed first.
	 */
	public static String toPinyin(String text) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();

		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);

		char[] chars = text.trim().toCharArray();
		StringBuffer sb = new StringBuffer("");
		try {
			for (int i = 0; i < chars.length; i++) {
				String str = Character.toString(chars[i]);
				// The range matches one character of the basic CJK Unified Ideographs block.
				// Full-width punctuation and extension-block characters take the pass-through
				// branch.
				if (str.matches("[\u4e00-\u9fa5]+")) {
					sb.append(net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
				} else {
					sb.append(Character.toString(chars[i]));
				}
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
	/**
	 * Same walk as `toPinyin`, but only the first character of each ideograph's first reading is
	 * kept. Here the format asks for tone marks rather than plain letters.
	 */
	public static String toPinyinInitials(String text) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();

		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_MARK);
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);

		char[] chars = text.trim().toCharArray();
		StringBuffer sb = new StringBuffer("");
		try {
			for (int i = 0; i < chars.length; i++) {
				String str = Character.toString(chars[i]);
				if (str.matches("[\u4e00-\u9fa5]+")) {
					sb.append(net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0));
				} else {
					sb.append(Character.toString(chars[i]));
				}
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
	
	
	
	
	
	
	/**
	 * The `Boolean` parameters are ignored; the refresh flag comes from the constructor instead.
	 */
	class ClassListLoadTask extends AsyncTask<Boolean, Void, Void>{
		
		private boolean forceRefresh;

		public ClassListLoadTask(boolean forceRefresh){
			this.forceRefresh = forceRefresh;
		}
		
		@Override
		protected Void doInBackground(Boolean... params) {
			loadClasses(forceRefresh);
			return null;
		}
	}
	
	/**
	 * Runs on the background thread. Every per-class database read happens here, and the UI is
	 * only touched after the handler message arrives.
	 */
	private void loadClasses(boolean forceRefresh){
		classes = ClassDataManager.getClasses();
		if(forceRefresh){
			// With `forceRefresh`, each class's contacts are re-fetched, passing the stored hash
			// code, before the local lists are read.
			for(IMClass clazz : classes){
				ChatRoomFetcher.refreshContacts(clazz.getClassId(), clazz.getContactHashCode());
			}
		}
		usersByClass = new HashMap<String, ArrayList<User>>(classes.size());
		classById = new HashMap<String, IMClass>(classes.size());
		// `i` counts the classes before the match, so it equals the matching group index. For
		// classes A, B, C with default B: A moves `i` to 1, then B matches and sets
		// `defaultGroupIndex` to 1. `defaultGroupIndex` is a field that is never reset, so a later
		// reload keeps the first match.
		int i = 0;
		for(IMClass clazz : classes){
			String classId = clazz.getClassId();
			if(defaultGroupIndex == -1 && !TextUtils.isEmpty(defaultOpenClassId) 
					&& defaultOpenClassId.equals(classId)){
				defaultGroupIndex = i;
			}else{
				i++;
			}
			ArrayList<User> subItem = ClassDataManager.getClassUsers(clazz.getClassId());
			for(User user : subItem){
				// The online flag is copied from each user's chat-time check so the adapter can
				// show it.
				user.setOnTeacherOnline(user.isInTeacherChatTime());
			}
			
			// When the user is the teacher of the class, extra teacher contacts are appended to
			// that class's list.
			if(clazz.isTeacher()){
				subItem.addAll(ClassDataManager.getTeacherContacts(clazz.getClassId()));
			}
			
			usersByClass.put(classId, subItem);
			classById.put(classId, clazz);
		}
		// Hands off to the main thread, where `ClassListHandler` calls `refreshClassList`.
		handler.sendEmptyMessage(MSG_REFRESH_CLASSES);
	}

	/**
	 * Routes `MSG_REFRESH_CLASSES` to the activity's `refreshClassList`. Other message codes are
	 * ignored.
	 */
	static class ClassListHandler extends BaseHandler<CreateNewChatActivity>{
		public ClassListHandler(CreateNewChatActivity target) {
			super(target);
		}
		@Override
		public void handleMessage(CreateNewChatActivity target, Message msg) {
			switch(msg.what){
			case MSG_REFRESH_CLASSES:
				target.refreshClassList();
				break;
			default:
				break;
			}
		}
	}
	
	
	private BaseHandler handler = new ClassListHandler(this);

	public void refreshClassList(){
		// A null list and an empty list are treated alike: a toast plus the empty layout with join
		// and create options.
		if(classes == null || classes.size() == 0){
			ActivityNavigator.showToast("暂无班级，请联系老师将您加入班级");
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			shareItem = getShareItem(getIntent());
			adapter = new ClassListAdapter(CreateNewChatActivity.this, classes, usersByClass, classById);
			listView.setAdapter(adapter);
			listView.setOnChildClickListener(new CreateChatChildClickListener(this));
			listView.setOnGroupClickListener(new CreateChatGroupClickListener(this));
			listView.setOnGroupExpandListener(new CreateChatGroupExpandListener(this));
			// Expanding happens after the adapter is set, using the index found during loading.
			if(defaultGroupIndex != -1){
				listView.expandGroup(defaultGroupIndex);
			}
		}
	}
	
	/**
	 * Builds a text preview of the share for the confirm dialog. Plain text and spannable content
	 * are shown as they are, a web link shows content followed by link, and any other type shows
	 * an image placeholder. Confirming hands the user and item to `ShareConfirmListener`, and
	 * cancel just closes the dialog.
	 */
	public static void showShareDialog(BaseActivity activity, User user, ShareItem shareItem){
		String content = "";
		if(shareItem.shareType == ShareItem.TYPE_TEXT){
			content = (String) shareItem.shareContent;
		}else if(shareItem.shareType == ShareItem.TYPE_WEB_LINK){
			content = shareItem.shareContent + shareItem.shareLink;
		}else if(shareItem.shareType == ShareItem.TYPE_SPANNABLE_STRING){
			content = shareItem.shareContent.toString();
		}else{
			content = "[图片]";
		}
		DialogHelper.createDialogBuilder(activity).setTitle("分享").setMessage(content)
		.setPositiveButton(R.string.confirm, new ShareConfirmListener(activity, user, shareItem))
		.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Closes with the same slide-out animation used across these screens.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.join_class:
			ActivityNavigator.openClassCreateSearchByClassid(this);
			break;
		case R.id.create_class:
			ActivityNavigator.openCreateClass(this);
			break;

		default:
			break;
		}
	}
}
