package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.util.ActivityNavigator;

/**
 * 添加成员 of the class in "class_id" ("is_just_create" after creating it): invite from the phone
 * book.
 */
public class AddContactsActivity extends BaseActivity implements View.OnClickListener {
    String classId;
    boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        classId = getIntent().getStringExtra("class_id");
        justCreated = getIntent().getBooleanExtra("is_just_create", false);
        ((TextView) findViewById(R.id.title)).setText(R.string.add_contacts_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.invite_from_contacts).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_from_contacts) {
            ActivityNavigator.openInvitePersonFromContacts(this, classId);
        } else if (v.getId() == R.id.back_layout) {
            if (justCreated) {
                ActivityNavigator.openMain(this);
            } else {
                onBackPressed();
            }
        }
    }
}
