/*
 * Hosts the same feed fragment as ClassStateActivity, but takes the class id and name from a
 * serialized IMClass extra.
 */
package com.evlerix.im.ui;

import android.os.Bundle;

import com.evlerix.im.fragment.ClassStateFragment;
import com.evlerix.im.model.IMClass;

/**
 * Older 班级动态 screen of the class in "IMClass" ("list_type" optional): the same feed fragment
 * for that class.
 */
public class ClassStateActivityOld extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMClass imClass = (IMClass) getIntent().getSerializableExtra("IMClass");
        // Without an IMClass nothing is added and the screen stays empty; a recreated activity
        // keeps the restored fragment.
        if (savedInstanceState == null && imClass != null) {
            ClassStateFragment fragment = new ClassStateFragment();
            fragment.setClassArguments(imClass.getClassId(), imClass.getClassName());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
