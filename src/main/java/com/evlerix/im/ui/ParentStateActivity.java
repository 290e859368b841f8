package com.evlerix.im.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ClassStateAdapter;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.util.ActivityNavigator;

import java.util.ArrayList;

/**
 * The parents' feed of one class ("IMClass"): the class's states in a ClassStateAdapter, and a
 * button to post one (PickUsersActivity, then PublishParentStateActivity). The adapter's comment
 * button calls showCommentInput.
 */
public class ParentStateActivity extends BaseActivity implements View.OnClickListener {
    IMClass imClass;
    ListView listView;
    View emptyView;
    View commentBar;
    EditText commentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_state);
        imClass = (IMClass) getIntent().getSerializableExtra("IMClass");
        ((TextView) findViewById(R.id.title)).setText("家长圈");
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.state_list);
        emptyView = findViewById(R.id.empty_view);
        commentBar = findViewById(R.id.comment_bar);
        commentInput = (EditText) findViewById(R.id.comment_input);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                hideCommentInput();
                return false;
            }
        });
        loadStates();
    }

    void loadStates() {
        if (imClass == null) {
            return;
        }
        final String classId = imClass.getClassId();
        new AsyncTask<Void, Void, ArrayList<ClassState>>() {
            @Override
            protected ArrayList<ClassState> doInBackground(Void... params) {
                return ClassApi.fetchClassStates(null, classId);
            }

            @Override
            protected void onPostExecute(ArrayList<ClassState> states) {
                if (isFinishing()) {
                    return;
                }
                if (states == null) {
                    states = new ArrayList<ClassState>();
                    ActivityNavigator.showToast("加载数据失败,请检查网络");
                }
                listView.setAdapter(new ClassStateAdapter(ParentStateActivity.this, states, imClass, 0));
                emptyView.setVisibility(states.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /** Opens the comment bar with the keyboard for the state the adapter remembered. */
    public void showCommentInput() {
        commentBar.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideCommentInput() {
        if (commentBar.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            commentBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                ActivityNavigator.openPickUsers(this, imClass, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (commentBar.getVisibility() == View.VISIBLE) {
            hideCommentInput();
            return;
        }
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
