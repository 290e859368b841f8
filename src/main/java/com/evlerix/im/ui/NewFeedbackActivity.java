/*
 * Posts the typed feedback from an AsyncTask behind a progress dialog, and closes the screen on
 * success.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.HashMap;

/** Sends the user's feedback text to feedback/post ("content"). */
public class NewFeedbackActivity extends BaseActivity implements View.OnClickListener {
    EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_feedback);
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.back_layout).setOnClickListener(this);
        // The title bar's right button serves as the send button here.
        Button send = (Button) findViewById(R.id.btn_right);
        send.setText("发送");
        send.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Blank or whitespace-only text shows a hint and sends nothing.
                final String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ActivityNavigator.showToast("请输入反馈内容");
                    return;
                }
                // The dialog is dismissed in onPostExecute for both outcomes.
                final Dialog dialog = showProgressDialog("正在提交...", null);
                // The anonymous task holds this activity until it ends; every tap on send that
                // passes the check starts a new request.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("content", content);
                        // A failed request, an unparsable reply or any other exception all count
                        // as failure.
                        try {
                            String response = ApiRequester.request(ApiConstants.FEEDBACK_POST_URL, map);
                            // Success means only that the reply's error code is SUCCESS.
                            return ErrorCode.fromResponse(new JSONObject(response)) == ErrorCode.SUCCESS;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean ok) {
                        dismissDialog(dialog);
                        if (ok) {
                            ActivityNavigator.showToast("感谢您的反馈");
                            // On failure the screen stays open with the text kept for another try.
                            finish();
                        } else {
                            ActivityNavigator.showToast("提交失败，请重试");
                        }
                    }
                }.execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the slide-out-to-the-right animation the other screens use.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
