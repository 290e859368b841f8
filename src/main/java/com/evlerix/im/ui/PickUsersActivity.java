/*
 * Loads one class's members, except the signed-in user, on a background task and sorts them by the
 * pinyin of their shown names. They are listed with check boxes. The result reaches the screen
 * through a PinyinHelper.Callback, and addContacts fills users and the adapter together, so a
 * checked position is an index into users. Next gathers the checked users and the select-all box
 * and hands them, with this screen's own intent, to the teacher or parent publish screen.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.helper.pinyin.PinyinHelper;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Picks whom a state of one class goes to ("IMClass", "s_type", "scope"): the whole class or
 * some members, sorted by pinyin. Next goes on to the publish screen with "users" and
 * "isSendAll" (a teacher's class notice, or a parent's state).
 */
public class PickUsersActivity extends BaseActivity implements View.OnClickListener {
    IMClass imClass;
    /**
     * Parallel to the adapter rows: index i is row i and checked position i.
     */
    final ArrayList<User> users = new ArrayList<User>();
    ArrayAdapter<String> adapter;
    ListView listView;
    CheckBox allCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_users);
        imClass = (IMClass) getIntent().getSerializableExtra("IMClass");
        ((TextView) findViewById(R.id.title)).setText("选择发送对象");
        findViewById(R.id.back_layout).setOnClickListener(this);
        Button next = (Button) findViewById(R.id.btn_right);
        next.setText("下一步");
        next.setOnClickListener(this);
        allCheck = (CheckBox) findViewById(R.id.select_all);
        // Starts checked, so Next works right away with nobody picked.
        allCheck.setChecked(true);
        listView = (ListView) findViewById(R.id.pick_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        loadContacts(new PickUsersContactsCallback(this));
    }

    private void loadContacts(final PinyinHelper.Callback callback) {
        // Read on the UI thread before the task starts; a missing class yields an empty list, not
        // a failure.
        final String classId = imClass == null ? null : imClass.getClassId();
        new AsyncTask<Void, Void, Contacts>() {
            @Override
            protected Contacts doInBackground(Void... params) {
                ArrayList<User> members = classId == null ? null : ClassDataManager.getClassUsers(classId);
                ArrayList<User> others = new ArrayList<User>();
                String me = UserPrefs.getUserId();
                if (members != null) {
                    for (User u : members) {
                        // Drops the signed-in user, so they cannot pick themselves.
                        if (!me.equals(u.getUserId())) {
                            others.add(u);
                        }
                    }
                }
                Collections.sort(others, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        // Compares pinyin strings, so names sort by their pinyin spelling rather
                        // than by character code.
                        return PinyinHelper.toPinyin(a.getShowName()).compareTo(PinyinHelper.toPinyin(b.getShowName()));
                    }
                });
                Contacts contacts = new Contacts();
                contacts.setUsers(others);
                return contacts;
            }

            @Override
            protected void onPostExecute(Contacts contacts) {
                // A result that arrives after the screen has started finishing is dropped.
                if (!isFinishing()) {
                    callback.onContactsPicked(contacts);
                }
            }
        }.execute();
    }

    /** Shows the members that can be picked. */
    void addContacts(Contacts contacts) {
        // Null contacts or a null user list add nothing and leave the list as it was.
        if (contacts == null || contacts.getUsers() == null) {
            return;
        }
        for (User user : contacts.getUsers()) {
            users.add(user);
            adapter.add(user.getShowName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                ArrayList<User> picked = new ArrayList<User>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < users.size(); i++) {
                    // Positions with no entry read as false, and a null array picks no one.
                    if (checked != null && checked.get(i)) {
                        picked.add(users.get(i));
                    }
                }
                // The box state and the picked list are both sent on. With checked positions 0 and
                // 2 of three members, picked holds users 0 and 2 whatever the box says.
                boolean isSendAll = allCheck.isChecked();
                // Only an unchecked box with no member checked stops here, with a toast.
                if (!isSendAll && picked.isEmpty()) {
                    ActivityNavigator.showToast("请选择发送对象");
                    return;
                }
                Intent source = getIntent();
                // A null class takes the parent path, as non-teacher classes do.
                if (imClass != null && imClass.isTeacher()) {
                    ActivityNavigator.openPublishClassState(this, source, picked, isSendAll);
                } else {
                    ActivityNavigator.openPublishParentStateWithIntent(this, source, picked, isSendAll);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
