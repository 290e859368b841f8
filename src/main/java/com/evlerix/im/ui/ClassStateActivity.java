/*
 * Hosts ClassStateFragment for the class named by the class_id and class_name extras, filling the
 * whole content area.
 */
package com.evlerix.im.ui;

import android.os.Bundle;

import com.evlerix.im.fragment.ClassStateFragment;

/**
 * 班级动态 of one class ("class_id", "class_name"): the feed fragment for that class, with its
 * own title bar and back button.
 */
public class ClassStateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ClassStateFragment fragment = new ClassStateFragment();
            fragment.setClassArguments(getIntent().getStringExtra("class_id"),
                    getIntent().getStringExtra("class_name"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
