/*
 * Shows the signed-in user's profile from UserPrefs and saves a new nickname to the server.
 * Tapping the nickname row opens the editor with the current text. Its result comes back to
 * onActivityResult, which posts the value on a background task. Only after the server reports
 * success does it write the value to UserPrefs and the label. The class row just opens the class
 * list.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * My profile: avatar, nickname (edited in UpdatePersonalInfoActivity, saved by
 * user/update_nickname), phone, and my classes (where my name in each class is edited).
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; a result under any other code is ignored.
     */
    static final int REQUEST_NICKNAME = 1;
    /**
     * Passed to the editor together with the current nickname.
     */
    static final int NICKNAME_WORDS = 10;
    TextView nickText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);
        ((TextView) findViewById(R.id.title)).setText(R.string.personal_info);
        findViewById(R.id.back_layout).setOnClickListener(this);
        nickText = (TextView) findViewById(R.id.username);
        // Filled from local prefs rather than the server, so it shows what the last successful
        // save stored.
        nickText.setText(UserPrefs.getNickName());
        ((TextView) findViewById(R.id.phone)).setText(UserPrefs.getUserPhone());
        ImageLoader.load(UserPrefs.getCurrentUser().getAvatar(), (ImageView) findViewById(R.id.user_avatar),
                R.drawable.avatar_person);
        findViewById(R.id.nickname_layout).setOnClickListener(this);
        findViewById(R.id.my_class_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.nickname_layout:
                ActivityNavigator.openUpdatePersonalInfo(this, nickText.getText().toString(), NICKNAME_WORDS);
                break;
            case R.id.my_class_layout:
                ActivityNavigator.openPersonalMyClass(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass; a cancelled edit or a result without data makes no request.
        if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK && data != null) {
            final String nickname = data.getStringExtra("value");
            final Dialog dialog = showProgressDialog("正在保存...", null);
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("nickname", nickname);
                    try {
                        // Any failure on the way, network or JSON parsing, lands in the catch and
                        // counts as a failed save.
                        String response = ApiRequester.request(ApiConstants.UPDATE_NICKNAME_URL, map);
                        return ErrorCode.fromResponse(new JSONObject(response)) == ErrorCode.SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    // The dialog closes on both paths before any toast is shown.
                    dismissDialog(dialog);
                    // Prefs and label change only on success; on failure the old nickname stays on
                    // screen and in UserPrefs.
                    if (ok) {
                        UserPrefs.setNickName(nickname);
                        nickText.setText(nickname);
                        ActivityNavigator.showToast("修改成功");
                    } else {
                        ActivityNavigator.showToast("修改失败，请重试");
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide to the right while the screen below stays put.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
