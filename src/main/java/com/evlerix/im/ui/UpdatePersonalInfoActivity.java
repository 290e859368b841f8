/*
 * Lets the user edit one profile text capped at a character count, keeps a live counter of what is
 * left, and hands the trimmed text back to the caller. onCreate reads the cap first, because the
 * length filter, the cut of the starting text and the counter all use it. The text watcher
 * refreshes the counter after each edit. Save refuses blank text, and both back and save finish
 * with a result code, so the caller can tell a change from a cancel.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Edits one text of my profile ("updateContent" is the current text, "words" the most
 * characters allowed). Save returns RESULT_OK with the new text under "value" (request 1).
 */
public class UpdatePersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    EditText contentEdit;
    TextView leftText;
    int words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_update);
        // Without the extra the cap is 10 characters.
        words = getIntent().getIntExtra("words", 10);
        ((TextView) findViewById(R.id.title)).setText(R.string.personal_info);
        ((TextView) findViewById(R.id.subtitle)).setText("修改");
        findViewById(R.id.back_layout).setOnClickListener(this);
        Button save = (Button) findViewById(R.id.btn_right);
        save.setText(R.string.save);
        save.setOnClickListener(this);
        leftText = (TextView) findViewById(R.id.leave_textView);
        contentEdit = (EditText) findViewById(R.id.content_editText);
        // Typed or pasted input beyond words characters is cut off by the filter.
        contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(words) });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText below, so the counter follows the
                // text.
                showLeft();
            }
        });
        String content = getIntent().getStringExtra("updateContent");
        if (content != null) {
            // Starting text longer than the cap is cut to its first words characters; e.g. a
            // 12-character text with words 10 keeps 10.
            contentEdit.setText(content.length() > words ? content.substring(0, words) : content);
            // Puts the cursor after the last character, so typing continues at the end.
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // Called again here because with no starting content no text change fires, and the counter
        // would stay empty.
        showLeft();
    }

    void showLeft() {
        // Counts characters of the current text; e.g. words 10 and "abc" gives 7 left.
        leftText.setText("还可以输入" + (words - contentEdit.getText().length()) + "个字");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Leading and trailing spaces are dropped before the empty check, so a text of
                // only spaces counts as empty and the screen stays open.
                String value = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ActivityNavigator.showToast("内容不能为空");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("value", value);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that nothing changed.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }
}
