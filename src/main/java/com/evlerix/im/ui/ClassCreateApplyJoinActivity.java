/*
 * Collects a student's name and a relation, posts them with the class id to the class-join
 * endpoint on a worker thread, and reports the outcome through a Handler on the main thread.
 * onCreate reads the extras, and it falls back to an InvitedMsg for the class id and name only
 * when no classId was passed. onClick routes the relation picker, the custom-relation toggle and
 * submit. submit validates the input and builds pendingRequest, which starts a thread running
 * sendJoin. sendJoin always ends by sending exactly one message, and its what (1, 2 or 3) picks
 * the dialog ApplyJoinHandler shows.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 申请加入班级: the applicant gives the student's name and picks a relation (or writes one);
 * the request goes to class/join and ApplyJoinHandler shows the outcome. Opened with isJoin,
 * classId, className, params (fields of the search), mixkey, or InvitedMsg with
 * isFromInvitedList (then it just closes when done).
 */
public class ClassCreateApplyJoinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Items of the relation picker; ApplyJoinOptionClickListener receives this same array, so a
     * picked position maps to one of these entries.
     */
    static final String[] OPTIONS = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "老师"};

    boolean finishOnDone;
    TextView optionText;
    /**
     * The picked relation; it is cleared to null when the custom field is opened, so a typed
     * relation then has nothing to fall back on.
     */
    String selectedOption;
    String detail = "";
    EditText detailInput;
    View detailLayout;
    EditText nameInput;
    /**
     * Holds the last submission; running it again starts a new thread with the same captured name
     * and relation, without re-reading the inputs.
     */
    Runnable pendingRequest;
    String classId;
    String mixkey;
    HashMap<String, String> params;
    /**
     * Created with the activity, so a no-argument Handler binds to the creating thread's looper
     * and messages sent from the worker thread are handled on the main thread.
     */
    final ApplyJoinHandler handler = new ApplyJoinHandler(this);

    /**
     * Shows the answer of the join request: what 1 = sent, 2 = refused (obj = message),
     * 3 = network failure.
     */
    static class ApplyJoinHandler extends Handler {
        final ClassCreateApplyJoinActivity activity;

        ApplyJoinHandler(ClassCreateApplyJoinActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the activity started finishing would otherwise try to
            // show a dialog on a closing window.
            if (activity.isFinishing()) {
                return;
            }
            // Not cancelable, so the user must pick one of the buttons that each case sets.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
            switch (msg.what) {
            case 1:
                builder.setMessage("申请已发送，请等待老师审核")
                        .setPositiveButton(R.string.confirm, new ApplyJoinFinishClickListener(this));
                break;
            case 2:
                builder.setMessage((String) msg.obj)
                        .setPositiveButton(R.string.apply_join_edit, new ApplyJoinDismissClickListener(this))
                        .setNegativeButton(R.string.back, new ApplyJoinBackClickListener(this));
                break;
            // Covers 3 and any other value.
            default:
                builder.setMessage(ErrorCode.NETWORK_ERROR.getMessage())
                        .setPositiveButton(R.string.retry, new ApplyJoinRetryClickListener(this))
                        .setNegativeButton(R.string.cancel, new ApplyJoinDismissClickListener(this));
                break;
            }
            builder.create().show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_apply_join);
        finishOnDone = getIntent().getBooleanExtra("isFromInvitedList", false);
        classId = getIntent().getStringExtra("classId");
        String className = getIntent().getStringExtra("className");
        mixkey = getIntent().getStringExtra("mixkey");
        params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        Object invited = getIntent().getSerializableExtra("InvitedMsg");
        // An explicitly passed classId wins; the invitation is read only when no classId came in.
        if (classId == null && invited != null) {
            classId = ((com.evlerix.im.model.InvitedMsg) invited).getClassId();
            className = ((com.evlerix.im.model.InvitedMsg) invited).getClassName();
        }

        ((TextView) findViewById(R.id.title)).setText(R.string.apply_join_title);
        ((TextView) findViewById(R.id.class_name)).setText(className);
        optionText = (TextView) findViewById(R.id.option);
        detailInput = (EditText) findViewById(R.id.detail);
        detailLayout = findViewById(R.id.detail_layout);
        nameInput = (EditText) findViewById(R.id.name);
        findViewById(R.id.option_layout).setOnClickListener(this);
        findViewById(R.id.custom_option).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // The custom relation field starts hidden and only appears after custom_option is tapped.
        detailLayout.setVisibility(View.GONE);
    }

    void submit() {
        final String name = nameInput.getText().toString().trim();
        detail = detailInput.getText().toString().trim();
        // A typed relation overrides the picked one: with 妈妈 picked and 外婆 typed, 外婆 is sent; with
        // nothing typed, 妈妈 is sent.
        final String relation = TextUtils.isEmpty(detail) ? selectedOption : detail;
        if (TextUtils.isEmpty(name)) {
            ActivityNavigator.showToast("请输入学生姓名");
            return;
        }
        if (TextUtils.isEmpty(relation)) {
            ActivityNavigator.showToast("请选择您的身份");
            return;
        }
        // Each run starts a new thread, so the network call never blocks the main thread.
        pendingRequest = new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        sendJoin(name, relation);
                    }
                }.start();
            }
        };
        pendingRequest.run();
    }

    void sendJoin(String name, String relation) {
        // Search fields go in first, so the class_id, student_name and relation put below
        // overwrite any same-named entries in params.
        HashMap<String, String> data = new HashMap<String, String>();
        if (params != null) {
            data.putAll(params);
        }
        data.put("class_id", classId);
        data.put("student_name", name);
        data.put("relation", relation);
        if (!TextUtils.isEmpty(mixkey)) {
            data.put("mixkey", mixkey);
        }
        // Starts as 3, the network-failure case, and every path that gets a response overwrites
        // it.
        Message msg = handler.obtainMessage(3);
        try {
            JSONObject json = new JSONObject(ApiRequester.request(ApiConstants.CLASS_JOIN_URL, data));
            ErrorCode code = ErrorCode.fromResponse(json);
            if (code == ErrorCode.SUCCESS) {
                msg.what = 1;
            } else {
                msg.what = 2;
                msg.obj = code.getMessage();
            }
        } catch (ApiException e) {
            // A request failure leaves the network-failure dialog, which offers retry and cancel.
            msg.what = 3;
        } catch (JSONException e) {
            // An unreadable response is shown as a refusal carrying the parse-error text, so the
            // dialog offers editing instead of a retry.
            msg.what = 2;
            msg.obj = ErrorCode.PARSE_JSON_ERROR.getMessage();
        }
        // Posted to the handler on the main thread, where ApplyJoinHandler builds the dialog.
        msg.sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.option_layout:
            new AlertDialog.Builder(this).setTitle("选择身份")
                    .setItems(OPTIONS, new ApplyJoinOptionClickListener(this, OPTIONS)).create().show();
            break;
        case R.id.custom_option:
            // Clearing the pick makes the typed detail the only source of the relation.
            selectedOption = null;
            optionText.setText("");
            detailLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.submit:
            submit();
            break;
        case R.id.back_layout:
            onBackPressed();
            break;
        default:
            break;
        }
    }
}
