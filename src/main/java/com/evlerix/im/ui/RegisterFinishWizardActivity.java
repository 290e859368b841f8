/*
 * Shows the choices after registration and routes each button to its screen through
 * ActivityNavigator; it keeps no state of its own.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Last step after registering: create a class, find one to join, or go straight to the home
 * screen.
 */
public class RegisterFinishWizardActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_finish_wizard);
        ((TextView) findViewById(R.id.title)).setText("注册成功");
        findViewById(R.id.create_class).setOnClickListener(this);
        findViewById(R.id.join_class).setOnClickListener(this);
        findViewById(R.id.next_step).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_class:
                ActivityNavigator.openCreateClass(this);
                break;
            case R.id.join_class:
                ActivityNavigator.openClassCreateSearchByClassid(this);
                break;
            case R.id.next_step:
                // Skipping lands on position 0 of the main screen, the same place back leads.
                ActivityNavigator.openMainAtPosition(this, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the registration forms; like the skip button, it opens the main
        // screen at position 0.
        ActivityNavigator.openMainAtPosition(this, 0);
    }
}
