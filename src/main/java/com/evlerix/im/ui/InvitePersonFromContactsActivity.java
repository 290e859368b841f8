/*
 * Invite-from-phone-book screen: onCreate reads the class id and starts ContactsLoadTask, which
 * relies on loadContacts to fill users from the contacts provider. A tap toggles a person's
 * selected flag. The right button joins the selected ids with commas and their names with 、, then
 * passes both to InviteContactsTask with the class id. The adapter and onClick read the same User
 * objects, so the selection is shared through them.
 */
package com.evlerix.im.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.task.InviteContactsTask;
import com.evlerix.im.util.ActivityNavigator;

import java.util.ArrayList;

/**
 * 从通讯录邀请: the phone book's mobile numbers, selectable; the chosen ones are invited to the
 * class ("class_id") by batch_invite.
 */
public class InvitePersonFromContactsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced wholesale by loadContacts; until then it holds an empty list.
     */
    Contacts users = new Contacts();
    ContactsAdapter adapter;
    ListView listView;
    String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_from_contacts);
        classId = getIntent().getStringExtra("class_id");
        ((TextView) findViewById(R.id.title)).setText(R.string.invite_from_contacts_title);
        listView = (ListView) findViewById(R.id.contacts_list);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A tap on a person ticks or unticks him for the invite.
                Object item = adapter.getItem(position);
                // The instanceof check skips adapter items that are not people.
                if (item instanceof User) {
                    ((User) item).setSelected(!((User) item).isSelected());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        new ContactsLoadTask(this).start();
    }

    /**
     * Reads every phone-book number that normalises to 11 digits into users (the phone is the
     * user id). False when the phone book cannot be read.
     */
    boolean loadContacts() {
        ArrayList<User> list = new ArrayList<User>();
        Cursor cursor = null;
        try {
            // Only the name and number columns are requested, so below index 0 is the name and
            // index 1 is the number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // A null cursor means the provider could not be queried, and users is left as it was.
            if (cursor == null) {
                return false;
            }
            // Numbers already taken: a contact listed twice, or two contacts sharing one number,
            // keep only the first row.
            ArrayList<String> seen = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String phone = ChatIdCodec.normalizePhone(cursor.getString(1));
                // For example, a number that normalises to 10 digits, or one already seen, is
                // skipped.
                if (phone == null || phone.length() != 11 || seen.contains(phone)) {
                    continue;
                }
                seen.add(phone);
                String name = cursor.getString(0);
                User user = new User();
                user.setUserId(phone);
                // A contact with no name shows its number instead.
                user.setShowName(TextUtils.isEmpty(name) ? phone : name);
                user.setUserName(user.getShowName());
                user.setClassId(classId);
                list.add(user);
            }
        } catch (SecurityException e) {
            // Without permission to read contacts the query throws, the method reports failure,
            // and users keeps its old list.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after a full read, so users is never left half filled.
        users.setUsers(list);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            StringBuilder phones = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (User user : users.getUsers()) {
                if (user.isSelected()) {
                    // Separators go only between entries: selected ids A and B give "A,B".
                    phones.append(phones.length() > 0 ? "," : "").append(user.getUserId());
                    names.append(names.length() > 0 ? "、" : "").append(user.getShowName());
                }
            }
            // With nothing selected, no task is started.
            if (phones.length() == 0) {
                ActivityNavigator.showToast("请选择要邀请的联系人");
                return;
            }
            // InviteContactsTask hands its third argument to batch_invite as the phone list.
            new InviteContactsTask(this, classId, phones.toString(), names.toString()).execute();
        } else if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
