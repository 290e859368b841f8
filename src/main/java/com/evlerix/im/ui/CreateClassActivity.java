/*
 * Create-class screen: the school name comes back from an input screen started with
 * REQUEST_SCHOOL, the class name is typed in, and the submit button starts CreateClassTask with
 * both values trimmed. The task shows a progress dialog, posts the two fields, checks the response
 * through ErrorCode, and yields either the new class id or null with an error text. onPostExecute
 * then shows a dialog that cannot be cancelled, and its listeners, which are handed the task,
 * decide what happens next.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 创建班级: class name and school; CreateClassTask sends class/create and offers to invite
 * members into the new class.
 */
public class CreateClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the school input screen; onActivityResult reacts only to this code.
     */
    static final int REQUEST_SCHOOL = 1;

    EditText nameInput;
    TextView schoolText;
    View createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        ((TextView) findViewById(R.id.title)).setText(R.string.create_class_title);
        nameInput = (EditText) findViewById(R.id.name);
        schoolText = (TextView) findViewById(R.id.school);
        createButton = findViewById(R.id.submit);
        createButton.setOnClickListener(this);
        findViewById(R.id.school_layout).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input screen or a null intent leaves the previous school text in place.
        if (requestCode == REQUEST_SCHOOL && resultCode == RESULT_OK && data != null) {
            schoolText.setText(data.getStringExtra("content"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.school_layout:
            // The current school text is passed along as the starting value, so an earlier entry
            // can be edited.
            ActivityNavigator.openClassCreateInputInfo(this, REQUEST_SCHOOL, "学校名称",
                    schoolText.getText().toString(), 30);
            break;
        case R.id.submit:
            // Trimmed, so a name made only of spaces counts as empty and no request is sent.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ActivityNavigator.showToast("请输入班级名称");
            } else {
                // The school is optional and is sent as an empty string when left blank.
                new CreateClassTask(this, name, schoolText.getText().toString().trim()).execute();
            }
            break;
        case R.id.back_layout:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Sends class/create. Success answers data.class_id and offers the invite; any failure offers
     * to close the dialog or to go back to the name.
     */
    static class CreateClassTask extends AsyncTask<Void, Void, String> {
        final CreateClassActivity activity;
        final String name;
        final String school;
        /**
         * Set on every failure path in doInBackground; onPostExecute reads it only when no class
         * id came back.
         */
        String error;
        /**
         * Progress dialog from onPreExecute; it is dismissed first thing in onPostExecute.
         */
        Dialog progress;

        CreateClassTask(CreateClassActivity activity, String name, String school) {
            this.activity = activity;
            this.name = name;
            this.school = school;
        }

        @Override
        protected void onPreExecute() {
            progress = activity.showProgressDialog("正在创建班级...", null);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("class_name", name);
            data.put("school_name", school);
            try {
                JSONObject json = new JSONObject(ApiRequester.request(ApiConstants.CLASS_CREATE_URL, data));
                ErrorCode code = ErrorCode.fromResponse(json);
                // A non-success code becomes its message and the task returns null without reading
                // data.
                if (code != ErrorCode.SUCCESS) {
                    error = code.getMessage();
                    return null;
                }
                // A missing data object or class_id throws JSONException, which the generic catch
                // below reports as a parse error.
                return json.getJSONObject("data").getString("class_id");
            } catch (ApiException e) {
                error = e.getMessage();
            } catch (Exception e) {
                // Any exception other than ApiException, for example a body that is not JSON, is
                // reported as a parse error.
                error = ErrorCode.PARSE_JSON_ERROR.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String classId) {
            activity.dismissDialog(progress);
            // The progress dialog is always dismissed first; no result dialog is shown on an
            // activity that is finishing.
            if (activity.isFinishing()) {
                return;
            }
            // Not cancellable, so only the two buttons close it and one of their listeners always
            // runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
            if (classId != null) {
                builder.setTitle("班级创建成功").setMessage("现在邀请家长和老师加入班级吗？")
                        .setPositiveButton("立即邀请", new CreateClassConfirmListener(this, classId))
                        .setNegativeButton("以后再说", new CreateClassCancelListener(this));
            } else {
                builder.setTitle("创建失败").setMessage(error)
                        .setPositiveButton(R.string.confirm, new CreateClassDismissListener(this))
                        .setNegativeButton("修改名称", new CreateClassRetryListener(this));
            }
            builder.create().show();
        }
    }
}
