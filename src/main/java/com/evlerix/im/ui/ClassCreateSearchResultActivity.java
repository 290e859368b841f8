package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
        ArrayList<String[]> classes = new ArrayList<String[]>();
        try {
            classes = ClassCreateSearchByClassidActivity.parseClasses(getIntent().getStringExtra("jsonData"));
        } catch (Exception e) {
            // Nothing readable: the empty view shows.
        }
        ListView listView = (ListView) findViewById(R.id.result_list);
        adapter = new ResultAdapter(this, classes);
        listView.setAdapter(adapter);
        findViewById(R.id.empty_view).setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    static class ResultAdapter extends BaseAdapter {
        final BaseActivity context;
        final ArrayList<String[]> classes;

        ResultAdapter(BaseActivity context, ArrayList<String[]> classes) {
            this.context = context;
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultItem item;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.class_search_item, parent, false);
                item = new ResultItem();
                item.nameText = (TextView) convertView.findViewById(R.id.name);
                item.schoolText = (TextView) convertView.findViewById(R.id.subtitle);
                convertView.setTag(item);
            } else {
                item = (ResultItem) convertView.getTag();
            }
            String[] row = classes.get(position);
            item.classInfo = row[0];
            item.applyInfo = row[1];
            item.nameText.setText(row[1]);
            item.schoolText.setText(row[2]);
            convertView.setOnClickListener(new SearchResultItemClickListener(this, item));
            return convertView;
        }
    }

    static class ResultItem {
        String classInfo;
        String applyInfo;
        TextView nameText;
        TextView schoolText;
    }
}
