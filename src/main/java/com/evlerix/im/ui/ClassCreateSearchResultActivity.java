/*
 * Shows the classes of a search answer passed as a JSON string in "jsonData", parsed with the same
 * parseClasses as the by-id search. Each row is a ResultAdapter item, and a tap on it goes to
 * SearchResultItemClickListener. The list is built once in onCreate and never reloaded.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;

import java.util.ArrayList;

/**
 * 搜索结果: the classes of a search answer handed over in "jsonData" (by class id, or by
 * region, school and class name); a tap applies to join.
 */
public class ClassCreateSearchResultActivity extends BaseActivity implements View.OnClickListener {
    ResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_search_result);
        ((TextView) findViewById(R.id.title)).setText(R.string.search_result_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Stays empty if parsing fails, so the adapter and the empty-view check always get a list.
        ArrayList<String[]> classes = new ArrayList<String[]>();
        try {
            // Catching Exception rather than only JSONException also absorbs runtime failures
            // during the parse.
            classes = ClassCreateSearchByClassidActivity.parseClasses(getIntent().getStringExtra("jsonData"));
        } catch (Exception e) {
            // Nothing readable: the empty view shows.
        }
        ListView listView = (ListView) findViewById(R.id.result_list);
        adapter = new ResultAdapter(this, classes);
        listView.setAdapter(adapter);
        // Decided once, since the list never changes on this screen.
        findViewById(R.id.empty_view).setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    static class ResultAdapter extends ClassSearchAdapter<ResultItem> {
        ResultAdapter(BaseActivity context, ArrayList<String[]> classes) {
            super(context, classes);
        }

        @Override
        ResultItem newItem() {
            return new ResultItem();
        }

        @Override
        View.OnClickListener clickListener(ResultItem item) {
            return new SearchResultItemClickListener(this, item);
        }
    }

    static class ResultItem extends ClassSearchAdapter.Item {
    }
}
