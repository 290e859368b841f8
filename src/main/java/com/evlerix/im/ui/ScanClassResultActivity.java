/*
 * Works out a class id from the intent, looks it up among the user's local classes, and shows the
 * name and id with one action button. parseText fills classId, mixkey and className from scanned
 * text. onClick then opens the member list or the join screen with those values and closes this
 * screen.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Result of a scanned class code, opened with the scanned text (Intent.EXTRA_TEXT), a class
 * ("IMClass") or "class_id". The text is a class id, or a link whose query holds class_id and
 * mixkey. A class I am in opens its members; any other leads to the join screen.
 */
public class ScanClassResultActivity extends BaseActivity implements View.OnClickListener {
    String classId;
    String className;
    String mixkey;
    IMClass myClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_class_result);
        ((TextView) findViewById(R.id.title)).setText("扫描结果");
        findViewById(R.id.back_layout).setOnClickListener(this);
        Intent intent = getIntent();
        // A passed class wins over class_id, and class_id wins over scanned text; only the text
        // path can set mixkey.
        IMClass given = (IMClass) intent.getSerializableExtra("IMClass");
        if (given != null) {
            classId = given.getClassId();
            className = given.getClassName();
        } else if (intent.hasExtra("class_id")) {
            classId = intent.getStringExtra("class_id");
        } else {
            parseText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        TextView result = (TextView) findViewById(R.id.content);
        Button action = (Button) findViewById(R.id.next_step);
        // When no source gives an id, the raw scanned text is shown and the action button is
        // hidden.
        if (TextUtils.isEmpty(classId)) {
            result.setText("无法识别的二维码：\n" + intent.getStringExtra(Intent.EXTRA_TEXT));
            action.setVisibility(View.GONE);
            return;
        }
        myClass = ClassDataManager.getIMClass(classId);
        // A local class supplies the shown name and switches the button to the member list.
        if (myClass != null) {
            className = myClass.getClassName();
        }
        // Example: name A and id 1001 give two lines, A and 班级号：1001; with no name, only the id
        // line is shown.
        result.setText((TextUtils.isEmpty(className) ? "" : className + "\n") + "班级号：" + classId);
        action.setText(myClass != null ? "查看班级成员" : "申请加入");
        action.setOnClickListener(this);
    }

    void parseText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        text = text.trim();
        // A trimmed all-digit text such as 1001 is taken as the id itself.
        if (TextUtils.isDigitsOnly(text)) {
            classId = text;
            return;
        }
        try {
            // A link with no class_id parameter gives a null id. Plain text that parses as an
            // opaque URI makes getQueryParameter throw, and the catch leaves classId null.
            Uri uri = Uri.parse(text);
            classId = uri.getQueryParameter("class_id");
            mixkey = uri.getQueryParameter("mixkey");
            className = uri.getQueryParameter("class_name");
        } catch (Exception e) {
            classId = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.next_step:
                if (myClass != null) {
                    ActivityNavigator.openContactsList(this, myClass);
                } else {
                    ActivityNavigator.openJoinClass(this, classId, className, mixkey);
                }
                // Closing after navigating keeps back from returning to this result.
                finish();
                break;
        }
    }
}
