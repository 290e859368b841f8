/*
 * Lists the classes ClassDataManager holds for the user and leaves one on request. loadClasses
 * copies them once into classItems, which the adapter reads by position. Leaving runs
 * ExitClassTask; on success it drops every row with that class ID, refreshes the list and the
 * empty view, and starts a message sync. A leave request can also come back from the class
 * settings screen through onActivityResult, which finds the row by its class ID.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * My classes, each with a button to leave it (class/exit); tapping one opens its settings. A
 * class that was left disappears from the list and the local class list is synced again.
 */
public class PersonalMyClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list for ClassListAdapter; here it changes only on the UI thread, in loadClasses and
     * in ExitClassTask.onPostExecute.
     */
    final ArrayList<ClassItem> classItems = new ArrayList<ClassItem>();
    ClassListAdapter adapter;
    /**
     * Shown when classItems is empty; its visibility is set by hand in both places where the list
     * changes.
     */
    View emptyView;

    /** One row: the class and its name. */
    static class ClassItem {
        String classId;
        String className;

        ClassItem(String classId, String className) {
            this.classId = classId;
            this.className = className;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_my_class);
        ((TextView) findViewById(R.id.title)).setText("我的班级");
        findViewById(R.id.back_layout).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        ListView listView = (ListView) findViewById(R.id.class_list);
        adapter = new ClassListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classItems directly, which is the list getCount reports.
                ActivityNavigator.openClassSetting(PersonalMyClassActivity.this, classItems.get(position).classId);
            }
        });
        loadClasses();
    }

    /** 103: the class settings asked to leave their class; it is confirmed as from the row's button. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("exit", false)) {
            // The loop does not stop at the first match, so every row with the returned class ID
            // gets the same handling.
            for (ClassItem item : classItems) {
                if (item.classId.equals(data.getStringExtra("class_id"))) {
                    new ExitClassClickListener(this, item).onClick(null);
                }
            }
        }
    }

    void loadClasses() {
        // Clearing first means a repeated call rebuilds the rows rather than appending duplicates.
        classItems.clear();
        ArrayList<IMClass> classes = ClassDataManager.getClassList();
        // A null list from the manager leaves classItems empty and shows the empty view.
        if (classes != null) {
            for (IMClass c : classes) {
                classItems.add(new ClassItem(c.getClassId(), c.getClassName()));
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(classItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    class ClassListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return classItems.size();
        }

        @Override
        public Object getItem(int position) {
            return classItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, so IDs shift after a class is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PersonalMyClassActivity.this)
                        .inflate(R.layout.personal_my_class_item, parent, false);
            }
            ClassItem item = classItems.get(position);
            ((TextView) convertView.findViewById(R.id.class_name)).setText(item.className);
            // A new listener is set on every bind because a recycled row view still carries the
            // listener of the item it showed before.
            convertView.findViewById(R.id.exit_class)
                    .setOnClickListener(new ExitClassClickListener(PersonalMyClassActivity.this, item));
            return convertView;
        }
    }

    /** Leaves one class on the server (class/exit with class_id). */
    class ExitClassTask extends AsyncTask<Integer, Void, Boolean> {
        final String classId;
        Dialog dialog;
        /**
         * Stays null when the request throws, which selects the generic failure toast.
         */
        String error;

        ExitClassTask(String classId) {
            this.classId = classId;
        }

        @Override
        protected void onPreExecute() {
            // Opened on the UI thread before the request and closed in onPostExecute on both
            // paths.
            dialog = showProgressDialog("正在退出班级...", null);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("class_id", classId);
            try {
                String response = ApiRequester.request(ApiConstants.CLASS_EXIT_URL, map);
                ErrorCode code = ErrorCode.fromResponse(new JSONObject(response));
                if (code == ErrorCode.SUCCESS) {
                    return true;
                }
                // Keeps the server's message for the toast; a non-success code never returns true.
                error = code.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            dismissDialog(dialog);
            if (ok) {
                // Walks backwards so that removing index i does not shift the rows still to be
                // checked. With IDs [a, b, a] and a leaving, index 2 then index 0 are removed and
                // [b] is left.
                for (int i = classItems.size() - 1; i >= 0; i--) {
                    if (classId.equals(classItems.get(i).classId)) {
                        classItems.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(classItems.isEmpty() ? View.VISIBLE : View.GONE);
                ActivityNavigator.showToast("已退出班级");
                // Only a successful exit triggers the sync; a failure leaves the local data as it
                // was.
                ActivityNavigator.startSchoolMessageSync();
            } else {
                // An empty server message also falls back to the generic text.
                ActivityNavigator.showToast(error == null || error.length() == 0 ? "退出班级失败，请重试" : error);
            }
        }
    }
}
