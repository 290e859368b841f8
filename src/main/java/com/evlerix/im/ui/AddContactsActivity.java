/*
 * Reads the class id and the just-created flag from the intent, then routes three clicks. Inviting
 * from contacts hands the class id to ActivityNavigator. Sharing fetches the join link on a
 * BaseTask thread and returns to the UI thread before any toast or share. Back leads to the main
 * screen after a class was just created, and otherwise simply leaves this screen.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.manager.ShareHelper;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ActivityNavigator;

/**
 * 添加成员 of the class in "class_id" ("is_just_create" after creating it): invite from the phone
 * book, or share the class's join link (class/mixurl); ShareListener tells the share's outcome.
 */
public class AddContactsActivity extends BaseActivity implements View.OnClickListener {
    String classId;
    boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        classId = getIntent().getStringExtra("class_id");
        justCreated = getIntent().getBooleanExtra("is_just_create", false);
        ((TextView) findViewById(R.id.title)).setText(R.string.add_contacts_title);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.invite_from_contacts).setOnClickListener(this);
        findViewById(R.id.share_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_from_contacts) {
            ActivityNavigator.openInvitePersonFromContacts(this, classId);
        } else if (v.getId() == R.id.share_invite) {
            // getMixUrl is a network call, so it runs off the main thread. A null link means the
            // fetch failed, and the user gets a toast asking to retry.
            new BaseTask() {
                @Override
                public void runTask() {
                    final String url = ClassApi.getMixUrl(classId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (url == null) {
                                ActivityNavigator.showToast("获取邀请链接失败，请重试");
                                return;
                            }
                            ShareHelper shareHelper = new ShareHelper(AddContactsActivity.this);
                            // A fresh ShareHelper and listener are made on every tap, so repeated
                            // taps each register their own listener.
                            shareHelper.registerListener(new ShareListener(AddContactsActivity.this));
                            shareHelper.shareToWechat("邀请加入班级", "邀请你加入我的班级", url, null);
                        }
                    });
                }
            }.start();
        } else if (v.getId() == R.id.back_layout) {
            // Right after creating a class, back opens the main screen instead of returning along
            // the creation flow.
            if (justCreated) {
                ActivityNavigator.openMain(this);
            } else {
                onBackPressed();
            }
        }
    }
}
