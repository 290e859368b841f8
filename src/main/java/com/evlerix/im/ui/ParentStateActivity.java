/*
 * Loads one class's states once in onCreate, shows them with their comments and lets the user
 * comment. The list adapter remembers which state's comment button was tapped; showCommentInput
 * opens the bar, and sendComment posts to that state. On success the comment is appended locally
 * and the list is redrawn without reloading. Touching the list, pressing back or sending a comment
 * closes the bar.
 */
package com.evlerix.im.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ClassStateAdapter;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.CommentItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The parents' feed of one class ("IMClass"): the class's states in a ClassStateAdapter, and a
 * button to post one (PickUsersActivity, then PublishParentStateActivity). The adapter's comment
 * button calls showCommentInput; the comment bar's send button posts the comment (comment/post).
 */
public class ParentStateActivity extends BaseActivity implements View.OnClickListener {
    IMClass imClass;
    ListView listView;
    View emptyView;
    View commentBar;
    EditText commentInput;
    /**
     * Null until the first load ends; sendComment checks it.
     */
    ClassStateAdapter adapter;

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
        findViewById(R.id.comment_send).setOnClickListener(this);
        // Any touch on the list closes the bar; returning false lets the list still scroll and
        // receive taps.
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
        // Without a class nothing loads, and the list stays without an adapter.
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
                // A result that arrives while the screen is closing is dropped.
                if (isFinishing()) {
                    return;
                }
                // A failed fetch, signalled by null, becomes an empty list plus a toast, so the
                // empty view still appears.
                if (states == null) {
                    states = new ArrayList<ClassState>();
                    ActivityNavigator.showToast("加载数据失败,请检查网络");
                }
                adapter = new CommentStateAdapter(states);
                listView.setAdapter(adapter);
                emptyView.setVisibility(states.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /** Opens the comment bar with the keyboard for the state the adapter remembered. */
    public void showCommentInput() {
        commentBar.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideCommentInput() {
        // Does nothing if the bar is already hidden.
        if (commentBar.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the input's window token before the bar goes.
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            commentBar.setVisibility(View.GONE);
        }
    }

    /** Posts the typed comment on the state whose comment button was tapped, and shows it there. */
    void sendComment() {
        // The target is the state the adapter remembered from its comment button.
        final ClassState state = adapter == null ? null : adapter.getSelectedState();
        final String text = commentInput.getText().toString().trim();
        // No target, no adapter yet, or blank text sends nothing and leaves the bar open.
        if (state == null || text.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("msg_id", state.getMsgId());
                map.put("class_id", state.getClassId());
                map.put("comment", text);
                try {
                    ErrorCode code = ErrorCode.fromResponse(new JSONObject(ApiRequester.request(ApiConstants.COMMENT_POST_URL, map)));
                    // The task returns null for success and otherwise the text to show, so
                    // onPostExecute needs only one check.
                    return code == ErrorCode.SUCCESS ? null : code.getMessage();
                } catch (Exception e) {
                    // Network or parsing failures give a fixed message.
                    return "评论失败，请检查网络";
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error != null) {
                    ActivityNavigator.showToast(error);
                    return;
                }
                // The comment is added locally rather than fetched again; its name is the class's
                // user name followed by its tags.
                CommentItem item = new CommentItem();
                item.userId = UserPrefs.getUserId();
                item.show_name = imClass.getUserName() + imClass.getTags();
                item.comment = text;
                CommentItem[] old = state.getCommentItems() == null ? new CommentItem[0] : state.getCommentItems();
                // Grows the array by one: with 2 comments, items gets length 3 and the new comment
                // goes to index 2; a state with no comments starts from an empty array.
                CommentItem[] items = Arrays.copyOf(old, old.length + 1);
                items[old.length] = item;
                state.setCommentItems(items);
                commentInput.setText("");
                hideCommentInput();
                // Redraws the rows so the new comment shows under its state.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /** The class's states with a comment button, and each one's comments under it. */
    class CommentStateAdapter extends ClassStateAdapter {
        CommentStateAdapter(ArrayList<ClassState> states) {
            // Passes this screen, the states, the class and the role value 0 to ClassStateAdapter.
            super(ParentStateActivity.this, states, imClass, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView comments = (TextView) row.findViewById(R.id.comments);
            // Rows without a comments view get neither the comment button nor comment text.
            if (comments != null) {
                row.findViewById(R.id.comment).setVisibility(View.VISIBLE);
                StringBuilder text = new StringBuilder();
                CommentItem[] items = ((ClassState) getItem(position)).getCommentItems();
                // Each line is the name, a full-width colon, then the comment, with lines joined
                // by newlines; null items leave the text empty.
                for (int i = 0; items != null && i < items.length; i++) {
                    text.append(i > 0 ? "\n" : "").append(items[i].show_name).append("：").append(items[i].comment);
                }
                comments.setText(text);
                // Empty text hides the view, so a row without comments takes no space for them.
                comments.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }
            return row;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Posting starts by picking users; both extra values are 0.
                ActivityNavigator.openPickUsers(this, imClass, 0, 0);
                break;
            case R.id.comment_send:
                sendComment();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the bar is open, back only closes it; a second back leaves the screen.
        if (commentBar.getVisibility() == View.VISIBLE) {
            hideCommentInput();
            return;
        }
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
