/*
 * Shows a fixed title and puts the article's title into the content view. The whole article object
 * arrives serialized in the newsItem extra.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;

/**
 * One discover article ("newsItem", "backTitle"): its title.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.title)).setText("文章");
        findViewById(R.id.back_layout).setOnClickListener(this);
        com.evlerix.im.model.NewsItemBean item =
                (com.evlerix.im.model.NewsItemBean) getIntent().getSerializableExtra("newsItem");
        // Without a newsItem extra, the content view keeps whatever the layout gives it.
        if (item != null) {
            ((TextView) findViewById(R.id.content)).setText(item.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
