/*
 * Shows only a title and a back button. The title is backTitle from the intent, or 评论 when that
 * extra is absent; itemType and itemId are not read here.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;

/**
 * 全部评论 of an item ("itemType", "itemId", "backTitle").
 */
public class AllcomActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("backTitle") == null ? "评论" : getIntent().getStringExtra("backTitle"));
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
