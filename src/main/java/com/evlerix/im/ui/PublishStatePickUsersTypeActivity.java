/*
 * Lets the user pick classes, and users inside them, from a flat class list with a search box, and
 * returns the choice as an activity result. The class list, user map, class map, adapter and
 * ListView are static, so refreshGroupIcon works without an instance and all instances share them;
 * onBackPressed empties and nulls the data before finishing. onCreate reads the prior selection
 * and starts a LoadUsersTypeTask thread, and a MSG_SETUP_ADAPTER message then runs setupAdapter on
 * those static fields. toPinyin and toPinyinInitials turn Chinese text into Latin letters.
 */
package com.evlerix.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.PickClassAdapter;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishStatePickUsersTypeActivity extends BaseActivity implements View.OnClickListener{
	EditText searchInput;
	/**
	 * Static and set in onCreate, so refreshGroupIcon uses the list of the most recently created
	 * instance.
	 */
	static ListView classListView;
	
	/**
	 * Shared by all instances; onBackPressed clears and nulls these, so a new screen sees null
	 * until the load fills them.
	 */
	public static ArrayList<IMClass> classList;
	public static HashMap<String, ArrayList<User>> userMap;
	public static HashMap<String, IMClass> classMap;
	static final int MSG_SETUP_ADAPTER = 1;
	public static PickClassAdapter classAdapter;
	Button rightButton;
	int expandedGroup = -1;

	BaseHandler handler = new UpdateHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_state_pick_user_new_layout);

		// 注册Receiver，接收同步到的数据
		classListReceiver = new ClassListReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(classListReceiver,
				new IntentFilter("com.yanchuan.im.sync.class_list"));

		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText(R.string.ok);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		rightButton.setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("请选择联系人");
		classListView = (ListView) findViewById(R.id.pick_contact_list);
		searchInput = (EditText) findViewById(R.id.contact_search);
		// 获取返回时选中的班级和人员
		@SuppressWarnings("unchecked")
		ArrayList<IMClass> selectedClassList = (ArrayList<IMClass>) getIntent().getSerializableExtra("SelectedClass");
		@SuppressWarnings("unchecked")
		HashMap<String, ArrayList<User>> classUserMap = (HashMap<String, ArrayList<User>>) getIntent()
				.getSerializableExtra("SelectedClassUserMap");
		String openClassId = getIntent().getStringExtra("defaultOpenClassId");
		// The SelectedClass extra must be present; a non-empty prior selection enables OK at once.
		if(selectedClassList.size()>0) {
			rightButton.setEnabled(true);
		}
		// 设置搜索框的hint
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The one placeholder character at index 0 is covered by the ImageSpan, so the hint shows
		// the search icon followed by the text.
		builder.append("a");
		ImageSpan imgSpan = new ImageSpan(this, R.drawable.icon_search);
		builder.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(" 搜索联系人");

		searchInput.setHint(builder);
		loadThread = new LoadUsersTypeTask(this, openClassId, selectedClassList, classUserMap);
		loadThread.start();
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}

	Thread loadThread;

	/**
	 * Takes an adapter position; rows are reached relative to the first visible one, e.g. group 6
	 * with first visible 4 is child 2. Groups above the screen are skipped, and getChildAt returns
	 * null for an index past the last shown child.
	 */
	public static void refreshGroupIcon(int group) {
		// 选择班级之后调用刷新班级图标
		int visiblePosition = classListView.getFirstVisiblePosition();
		if (group - visiblePosition >= 0) {
			View view = classListView.getChildAt(group - visiblePosition);
			IMClass imc = (IMClass) classListView.getAdapter().getItem(group);
			ImageView groupSelectView = (ImageView) view.findViewById(R.id.class_select_listView);
			if (imc.isSelectAll()) {
				// 全选
				groupSelectView.setImageResource(R.drawable.icon_connect_select);
			} else if (imc.isSelectPart()) {
				// 部分选中
				groupSelectView.setImageResource(R.drawable.icon_connect_part);
			} else {
				// 没有选中
				groupSelectView.setImageResource(R.drawable.icon_connect_checkbox);
			}
		}

		// Reads the adapter from the list view rather than the static field. Reports true as soon
		// as any class is fully or partly selected, else false; e.g. no class flagged gives false.
		PickClassAdapter	classAdapter = ((PickClassAdapter) classListView.getAdapter());
		if (classAdapter.selectStateListener != null) {
			for (IMClass imc : classList) {
				if (imc.isSelectAll() || imc.isSelectPart()) {
					classAdapter.selectStateListener.onSelectStateChanged(true);
					return;
				}
			}
			classAdapter.selectStateListener.onSelectStateChanged(false);
		}
	}

	// 刷新adapter
	public void setupAdapter() {
		// Assigns the static classAdapter, which submitSelection checks to tell whether loading
		// has finished.
		classAdapter = new PickClassAdapter(this, classList, classMap, userMap, -1);
		classAdapter.setGroupSelectListener(new TypeGroupSelectListener(this));
		classListView.setAdapter(classAdapter);
		// 按钮可用状态监听
		classAdapter.setSelectStateListener(new TypeEnabledListener(this));
	}

	/**
	 * Replaces each character in U+4E00 to U+9FA5 with the first lowercase, toneless reading that
	 * pinyin4j returns, with ü kept as a Unicode letter, and copies other characters unchanged
	 * after trimming; e.g. 张三 gives zhangsan.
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
				String character = Character.toString(chars[i]);// 将字转为字符串
				if (character.matches("[\u4e00-\u9fa5]+")) {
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
	 * Keeps only the first letter of each reading, e.g. 张三 gives zs. Tone marks are requested, so
	 * a reading that begins with a vowel keeps its mark, e.g. 安 gives ā.
	 */
	public static String toPinyinInitials(String text) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		// pinyin4j accepts tone marks only together with the Unicode ü setting on the next line.
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_MARK);
		format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);
		char[] chars = text.trim().toCharArray();
		StringBuffer sb = new StringBuffer("");
		try {
			for (int i = 0; i < chars.length; i++) {
				String character = Character.toString(chars[i]);
				if (character.matches("[\u4e00-\u9fa5]+")) {
					sb.append(net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0].charAt(0) + "");
				} else {
					sb.append(Character.toString(chars[i]));
				}
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public void onBackPressed() {
		// clear() empties the same list and maps the adapter was built on before the fields are
		// nulled. classAdapter is nulled too, so a later submitSelection takes its early-return
		// path.
		if (classList != null) {
			classList.clear();
			classList = null;
		}
		if (userMap != null) {
			userMap.clear();
			userMap = null;
		}
		if (classMap != null) {
			classMap.clear();
			classMap = null;
		}
		if (classAdapter != null) {
			classAdapter = null;
		}
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	public void submitSelection() {
				if (classAdapter == null) {
					// OK was tapped before the classes loaded: the selection is still the one the
					// screen was opened with, and it goes back unchanged.
					setResult(Activity.RESULT_OK, getIntent());
					onBackPressed();
					return;
				}
				ArrayList<IMClass> selectClass = new ArrayList<IMClass>();
				HashMap<String, ArrayList<User>> selectClassUserMap = new HashMap<String, ArrayList<User>>();
				// 循环，找到被选中的班级和人员
				for (IMClass imc : classList) {
					// allSelected is true only when every user in the class is selected. It is also true
					// for a class with no users. Such a class is returned whole, whatever its
					// flags say.
					boolean allSelected = true;
					String classId = imc.getClassId();
					// userMap must hold a list for every class, not only for selected ones.
					ArrayList<User> studentList = userMap.get(classId);
					for (User user : studentList) {
						if (!user.isSelected()) {
							allSelected = false;
							break;
						}
					}
					// A class flagged select-all with an unchecked user gets its flag changed
					// through setSelectAllFalse and is then handled as partly selected. Example: 3
					// users, 2 checked, flagged select-all, returns the class plus those 2 users.
					if (imc.isSelectAll() && !allSelected) {
						imc.setSelectAllFalse(true);
					}
					if (allSelected) {
						// 全选，直接返回该班级对象
						selectClass.add(imc);
					} else if (((imc.isSelectAll() && !allSelected)) || imc.isSelectPart()) {
						// 部分选中，只返回被选中的人员
						ArrayList<User> checkedStudentList = new ArrayList<User>();
						for (User user : studentList) {
							if (user.isSelected()) {
								checkedStudentList.add(user);
							}
						}
						// In this branch the list holds at least one unchecked user, so the size
						// test always passes.
						if (studentList.size() > 0) {
							selectClass.add(imc);
							selectClassUserMap.put(classId, checkedStudentList);
						}
					}
				}

				Intent intent = new Intent();
				intent.putExtra("SelectedClass", selectClass);
				intent.putExtra("SelectedClassUserMap", selectClassUserMap);
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(classListReceiver);
	}

	ClassListReceiver classListReceiver;

	/**
	 * 接收班级和学生的数据
	 */
	class ClassListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.yanchuan.im.sync.class_list".equals(intent.getAction())) {
				// Each sync broadcast starts another load, even while one is running.
				new Thread(loadThread).start(); // a finished thread cannot start again: its run() goes on a new one
			}
		}
	}

	private static class UpdateHandler extends BaseHandler<PublishStatePickUsersTypeActivity> {
		public UpdateHandler(PublishStatePickUsersTypeActivity host) {
			super(host);
		}

		@Override
		public void handleMessage(PublishStatePickUsersTypeActivity host, Message msg) {
			switch (msg.what) {

			case MSG_SETUP_ADAPTER:
				host.setupAdapter();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.btn_right:
			submitSelection();
			break;
		default:
			break;
		}
	}
}
