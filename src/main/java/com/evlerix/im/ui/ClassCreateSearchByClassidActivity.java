/*
 * Looks up a class by its id. The search button posts the id to the class-get endpoint in an
 * AsyncTask, and parseClasses turns the answer into rows of class id, class name and school name
 * that ClassAdapter shows. A non-success code, a request failure or a JSON error becomes a toast,
 * and the list is left as it was. parseClasses is static and is also used by
 * ClassCreateSearchResultActivity, so both screens read class answers the same way.
 */
package com.evlerix.im.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * 按班级号查找: the class id goes to class/get; each class found is a row that opens the
 * apply-to-join screen.
 */
public class ClassCreateSearchByClassidActivity extends BaseActivity implements View.OnClickListener {
    EditText classIdEdit;
    ListView listView;
    TextView emptyText;
    ClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_search_by_id);
        ((TextView) findViewById(R.id.title)).setText(R.string.join_class_title);
        classIdEdit = (EditText) findViewById(R.id.search_edit_view);
        listView = (ListView) findViewById(R.id.result_list);
        emptyText = (TextView) findViewById(R.id.empty_view);
        adapter = new ClassAdapter(this);
        listView.setAdapter(adapter);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard 300 ms after creation through a Timer task.
        new Timer().schedule(new ClassCreateSearchShowKeyboardTask(this, imm), 300);
    }

    /** Reads the classes of a class/get or class/search answer: data is one object or a list. */
    static ArrayList<String[]> parseClasses(String response) throws JSONException {
        ArrayList<String[]> result = new ArrayList<String[]>();
        JSONObject json = new JSONObject(response);
        // opt returns null when data is missing; then neither branch below matches and the result
        // is empty.
        Object data = json.opt("data");
        JSONArray list = new JSONArray();
        if (data instanceof JSONArray) {
            list = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            // A single object is wrapped in a one-element array, so the loop below handles both
            // shapes.
            list.put(data);
        }
        for (int i = 0; i < list.length(); i++) {
            // getJSONObject throws JSONException if an entry is not an object, which fails the
            // whole parse instead of skipping that entry.
            JSONObject item = list.getJSONObject(i);
            // optString yields an empty string for an absent field, so every row has three
            // non-null entries at indexes 0, 1 and 2, which the adapter reads.
            result.add(new String[] {item.optString("class_id"), item.optString("class_name"),
                    item.optString("school_name")});
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            // Trimmed before the empty check, so an id made only of spaces is refused.
            final String classId = classIdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(classId)) {
                ActivityNavigator.showToast("请输入班级号");
                return;
            }
            new AsyncTask<Void, Void, ArrayList<String[]>>() {
                // Written in doInBackground and read in onPostExecute; AsyncTask runs these in
                // order, so the toast sees the value set on the worker thread.
                String error;

                @Override
                protected ArrayList<String[]> doInBackground(Void... params) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("class_id", classId);
                    try {
                        String response = ApiRequester.request(ApiConstants.CLASS_GET_URL, data);
                        ErrorCode code = ErrorCode.fromResponse(new JSONObject(response));
                        // A non-success code returns null with the code's message, which
                        // onPostExecute tells apart from an empty list.
                        if (code != ErrorCode.SUCCESS) {
                            error = code.getMessage();
                            return null;
                        }
                        return parseClasses(response);
                    } catch (ApiException e) {
                        error = e.getMessage();
                    } catch (JSONException e) {
                        error = ErrorCode.PARSE_JSON_ERROR.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<String[]> classes) {
                    // Null means failure; the previous results stay on screen.
                    if (classes == null) {
                        ActivityNavigator.showToast(error);
                        return;
                    }
                    adapter.setClasses(classes);
                    // An empty but successful answer shows the empty view instead of a toast.
                    emptyText.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }.execute();
        } else if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    static class ClassAdapter extends ClassSearchAdapter<ClassItem> {
        ClassAdapter(BaseActivity context) {
            super(context, new ArrayList<String[]>());
        }

        void setClasses(ArrayList<String[]> classes) {
            // Replaces the list reference rather than copying it.
            this.classes = classes;
            notifyDataSetChanged();
        }

        @Override
        ClassItem newItem() {
            return new ClassItem();
        }

        @Override
        View.OnClickListener clickListener(ClassItem item) {
            return new SearchByClassidItemClickListener(this, item);
        }

        @Override
        String name(String[] row) {
            // Shows the name with the id in full-width brackets: class_name 三年二班 and class_id 1001
            // give 三年二班（1001）.
            return row[1] + "（" + row[0] + "）";
        }
    }

    static class ClassItem extends ClassSearchAdapter.Item {
    }
}
