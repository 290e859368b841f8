/*
 * Lists one class's members. onCreate shows an empty list at once, then ContactsLoader loads the
 * class's contacts and reports to ContactsResultCallback. Search text goes through
 * ContactsSearchWatcher. refreshList installs a new adapter for whatever Contacts it is given.
 * toPinyin and toPinyinInitials wrap PinyinHelper.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.UserListAdapter;
import com.evlerix.im.helper.pinyin.PinyinHelper;
import com.evlerix.im.logic.contacts.ContactsLoader;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;

/**
 * 班级成员: the members of the class in the "IMClass" extra, me first, then favourites,
 * teachers and parents; searchable by name, pinyin and initials.
 */
public class ContactsListActivity extends BaseActivity implements View.OnClickListener {
    /** My own place in the class (class id, role, my name in it). */
    IMClass currentUser;
    /**
     * Starts empty, so the list can be shown before loading finishes.
     */
    Contacts contacts = new Contacts();
    UserListAdapter adapter;
    ListView listView;
    EditText searchInput;
    /**
     * Gates the reload that follows a profile edit in onActivityResult.
     */
    boolean teacherFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        // The IMClass extra is required: the title and the load below both dereference it.
        currentUser = (IMClass) getIntent().getSerializableExtra("IMClass");
        ((TextView) findViewById(R.id.title)).setText(currentUser.getClassName());
        listView = (ListView) findViewById(R.id.contacts_list);
        searchInput = (EditText) findViewById(R.id.contact_search);
        findViewById(R.id.back_layout).setOnClickListener(this);
        listView.setOnItemClickListener(new ContactsItemClickListener(this));
        searchInput.addTextChangedListener(new ContactsSearchWatcher(this));
        refreshList(contacts);
        ContactsLoader.load(currentUser.getClassId(), new ContactsResultCallback(this));
    }

    void refreshList(Contacts shown) {
        // A new adapter on each call rather than an update of the old one; the trailing false is
        // passed straight to UserListAdapter.
        adapter = new UserListAdapter(this, currentUser, shown, false);
        listView.setAdapter(adapter);
    }

    static String toPinyin(String name) {
        return PinyinHelper.toPinyin(name);
    }

    static String toPinyinInitials(String name) {
        return PinyinHelper.toPinyinInitials(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A teacher who changed a parent's profile (104) sees the refreshed list.
        if (requestCode == 104 && resultCode == RESULT_OK && teacherFlag) {
            // Reloads the whole class rather than patching the one changed member.
            ContactsLoader.load(currentUser.getClassId(), new ContactsResultCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
