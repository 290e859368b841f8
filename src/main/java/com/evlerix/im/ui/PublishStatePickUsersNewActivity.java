/*
 * Picks whole classes or chosen users from an expandable list backed by PickClassRolesAdapter and
 * returns them as an activity result. onCreate reads the earlier selection and the default class
 * id from the intent and starts LoadUsersNewTask on its own thread. The handler's
 * MSG_SETUP_ADAPTER then calls setupAdapter, which reads classList, userMap and classMap, so they
 * must be set before that message arrives. Each class-list sync broadcast reruns the loader on a
 * fresh thread, and OK hands the selection back through submitSelection.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.PickClassRolesAdapter;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same flow as the other pick screen, but with PickClassRolesAdapter and its own listener classes.
 */
public class PublishStatePickUsersNewActivity extends BaseActivity implements View.OnClickListener {
	AnimatedExpandableListView listView;
	ArrayList<IMClass> classList;
	HashMap<String, ArrayList<User>> userMap;
	HashMap<String, IMClass> classMap;
	Button rightButton;
	/**
	 * Group index that setupAdapter expands; -1 means no class was named.
	 */
	int expandedGroup = -1;

	BaseHandler handler = new UpdateHandler(this);
	static final int MSG_SETUP_ADAPTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_state_pick_user_layout);
		// 注册Receiver，接收同步到的数据
		classListReceiver = new ClassListReceiver();
		// Paired with the unregister call in onDestroy; the filter action is the one the receiver
		// checks.
		LocalBroadcastManager.getInstance(this).registerReceiver(classListReceiver,
				new IntentFilter("com.yanchuan.im.sync.class_list"));

		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText(R.string.ok);
		rightButton.setVisibility(View.VISIBLE);
		// Disabled at start, so submitSelection cannot be reached by a click until something
		// enables the button.
		rightButton.setEnabled(false);
		rightButton.setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("请选择联系人");
		listView = (AnimatedExpandableListView) findViewById(R.id.pick_list);
		@SuppressWarnings("unchecked")
		ArrayList<IMClass> selectedClassList = (ArrayList<IMClass>) getIntent().getSerializableExtra("SelectedClass");
		@SuppressWarnings("unchecked")
		HashMap<String, ArrayList<User>> classUserMap = (HashMap<String, ArrayList<User>>) getIntent()
				.getSerializableExtra("SelectedClassUserMap");
		String openClassId = getIntent().getStringExtra("defaultOpenClassId");

		// Keeping the Thread lets ClassListReceiver run the same loader again.
		loadThread = new LoadUsersNewTask(this, openClassId, selectedClassList, classUserMap);
		loadThread.start();
	}

	Thread loadThread;

	static class UpdateHandler extends BaseHandler<PublishStatePickUsersNewActivity> {
		public UpdateHandler(PublishStatePickUsersNewActivity host) {
			super(host);
		}

		@Override
		public void handleMessage(PublishStatePickUsersNewActivity host, Message msg) {
			switch (msg.what) {
			case MSG_SETUP_ADAPTER:
				host.setupAdapter();
				break;
			default:
				break;
			}
		}

	}

	public void setupAdapter() {
		// Each call makes a fresh adapter and listeners, so a later sync rebuilds the whole list.
		final PickClassRolesAdapter adapter = new PickClassRolesAdapter(this, classList, userMap, classMap);
		listView.setAdapter(adapter);
		adapter.setSelectListener(new UserSelectNewEnabledListener(this));
		listView.setOnGroupClickListener(new GroupClickNewListener(this));
		listView.setOnGroupExpandListener(new GroupExpandNewListener(this, adapter));
		// 展开指定的班级；只有一个班级时直接展开
		if (expandedGroup != -1) {
			listView.expandGroup(expandedGroup);
		} else if (classList != null && classList.size() == 1) {
			listView.expandGroup(0);
		}
	}

	ClassListReceiver classListReceiver;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	/**
	 * Fully selected classes are returned as they are; a partly selected class also gets an entry
	 * listing only its checked users.
	 */
	public void submitSelection() {
		ArrayList<IMClass> selectClass = new ArrayList<IMClass>();
		HashMap<String, ArrayList<User>> selectClassUserMap = new HashMap<String, ArrayList<User>>();
		// 循环，找到被选中的班级和人员
		for (IMClass imc : classList) {
			String classId = imc.getClassId();
			if (imc.isSelectAll()) {
				// 全选，直接返回该班级对象
				selectClass.add(imc);
			} else if (imc.isSelectPart()) {
				// 部分选中，只返回被选中的人员
				ArrayList<User> checkedStudentList = new ArrayList<User>();
				// A partly selected class with no list in userMap would fail here.
				ArrayList<User> studentList = userMap.get(classId);
				for (User user : studentList) {
					if (user.isSelected()) {
						checkedStudentList.add(user);
					}
				}
				// This checks the full list, not the checked one: an empty class is skipped, but a
				// class with users and none checked is returned with an empty list.
				if (studentList.size() > 0) {
					selectClass.add(imc);
					selectClassUserMap.put(classId, checkedStudentList);
				}
			}
		}

		Intent intent = new Intent();
		intent.putExtra("SelectedClass", selectClass);
		intent.putExtra("SelectedClassUserMap", selectClassUserMap);
		// setResult comes before onBackPressed calls finish, which is what lets the caller get the
		// data.
		setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(classListReceiver);
	}

	/**
	 * 接收班级和学生的数据
	 */
	class ClassListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.yanchuan.im.sync.class_list".equals(intent.getAction())) {
				// A new load can start while an earlier one is still running.
				new Thread(loadThread).start(); // a finished thread cannot start again: its run() goes on a new one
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
