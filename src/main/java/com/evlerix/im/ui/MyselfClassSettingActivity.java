/*
 * Shows one class's name and my name in it, with links to edit that name and to show the class QR
 * code. The class and my member record are read from ClassDataManager once, in onCreate. The
 * result of the name edit updates the label, sets this screen's result and starts a sync for the
 * class.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * My settings in one class ("class_id", result 103): the class, my name in it (edited in
 * UpdatePersonalStdNameActivity: a teacher's own name, or a parent's student name) and the
 * class's QR code. A changed name comes back as RESULT_OK.
 */
public class MyselfClassSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult.
     */
    static final int REQUEST_NAME = 2;
    /**
     * Passed to the name screen as its last argument.
     */
    static final int NAME_WORDS = 10;
    String classId;
    User me;
    IMClass imClass;
    TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myself_class_setting);
        classId = getIntent().getStringExtra("class_id");
        ((TextView) findViewById(R.id.title)).setText("我的班级设置");
        findViewById(R.id.back_layout).setOnClickListener(this);
        // A missing class_id leaves both the class and the member null, and the labels fall back
        // to empty text and the stored nickname.
        imClass = classId == null ? null : ClassDataManager.getIMClass(classId);
        ((TextView) findViewById(R.id.class_name)).setText(imClass == null ? "" : imClass.getClassName());
        me = classId == null ? null : ClassDataManager.getUser(classId, UserPrefs.getUserId());
        nameText = (TextView) findViewById(R.id.user_name);
        nameText.setText(me == null ? UserPrefs.getNickName() : me.getShowName());
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.qrcode_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.name_layout:
                // Role 0 (a parent) renames his child in the class (my name there follows it);
                // a teacher renames himself in this class. Without the class's members stored, the
                // class's own role tells which.
                int roleId = me != null ? me.getRoleId() : imClass != null ? imClass.getRoleId() : 1;
                // A parent needs the class for its student id; without a class, a role 0 user
                // edits by class id, as a teacher does.
                boolean parent = roleId == 0 && imClass != null;
                String id = parent ? imClass.getStuId() : classId;
                // The id must be non-empty digits because it is parsed to an int: a parent with
                // student id 1024 opens the editor with 1024 and the child's name, and a teacher
                // in class 57 opens it with 57 and the shown name; otherwise nothing opens.
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    ActivityNavigator.openUpdatePersonalStdName(this, roleId, parent ? "孩子的名字" : "我在班级中的名字",
                            parent ? imClass.getStuName() : nameText.getText().toString(), Integer.parseInt(id),
                            REQUEST_NAME, NAME_WORDS);
                }
                break;
            case R.id.qrcode_layout:
                ActivityNavigator.openEncode(this, classId);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit that carries data counts; the new name comes back in the value
        // extra.
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK && data != null) {
            nameText.setText(data.getStringExtra("value"));
            setResult(RESULT_OK);
            // An unknown class passes an empty contact hash code.
            ActivityNavigator.startSchoolMessageSyncForClass(classId, imClass == null ? "" : imClass.getContactHashCode());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
