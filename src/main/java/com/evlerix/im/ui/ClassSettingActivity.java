package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;

/**
 * 班级设置 of the class in "class_id" (result 103).
 */
public class ClassSettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.class_setting_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
