/*
 * Shows one class's settings and sends the user on to edit them. onResume reloads the class and my
 * member record from ClassDataManager on each return, so the name, school and my display name are
 * current. onClick opens my in-class settings or the background editor. Leaving ends the screen
 * with RESULT_OK carrying exit and class_id, and the caller does the actual leaving.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * 班级设置 of the class in "class_id" (opened for result 103 from my classes): its name, number
 * and school, my name in it (my settings there), its background, and leaving it, which goes back
 * as RESULT_OK with "exit" for my classes to confirm and run.
 */
public class ClassSettingActivity extends BaseActivity implements View.OnClickListener {
    String classId;
    /**
     * Null when ClassDataManager has no class for the id; then the background entry does nothing.
     */
    IMClass imClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.class_setting_title);
        classId = getIntent().getStringExtra("class_id");
        // All four clickable areas share onClick, which switches on the view id.
        for (int id : new int[] { R.id.back_layout, R.id.name_layout, R.id.background_layout, R.id.exit_class }) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Re-read on every return, so a name or background changed meanwhile shows. */
    @Override
    protected void onResume() {
        super.onResume();
        // With class 1001 at 实验小学, the info line reads 班级号：1001, four spaces, then 实验小学; without a
        // class record only the number shows.
        imClass = ClassDataManager.getIMClass(classId);
        // My record in this class: its display name wins, then the class's stored user name, then
        // an empty string when neither is known.
        User me = ClassDataManager.getUser(classId, UserPrefs.getUserId());
        ((TextView) findViewById(R.id.class_name)).setText(imClass == null ? "" : imClass.getClassName());
        ((TextView) findViewById(R.id.class_info)).setText("班级号：" + classId
                + (imClass == null ? "" : "    " + imClass.getSchoolName()));
        ((TextView) findViewById(R.id.user_name)).setText(me != null ? me.getShowName()
                : imClass == null ? "" : imClass.getUserName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.name_layout:
                ActivityNavigator.openMyselfClassSetting(this, classId);
                break;
            case R.id.background_layout:
                // Skipped while the class is unknown, since the editor is handed the class object.
                if (imClass != null) {
                    ActivityNavigator.openModifyClassBackground(this, imClass);
                }
                break;
            case R.id.exit_class:
                // The class id travels back with the flag, so the caller knows which class to
                // leave.
                setResult(RESULT_OK, new Intent().putExtra("exit", true).putExtra("class_id", classId));
                finish();
                break;
        }
    }
}
