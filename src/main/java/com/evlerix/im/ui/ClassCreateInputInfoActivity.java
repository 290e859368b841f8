/*
 * Edits one text value and returns it trimmed under "content" with RESULT_OK. onCreate applies a
 * length limit when "words" is positive and hides the counter otherwise. It attaches the text
 * watcher before filling in the old value, enables save only when there is text, and asks for the
 * keyboard 300 ms later from a Timer task.
 */
package com.evlerix.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;

import java.util.Timer;

/**
 * One-field editor for the class-creation screens: "title", "content" (the old value) and
 * "words" (the budget, 0 = none). Returns RESULT_OK with "content".
 */
public class ClassCreateInputInfoActivity extends BaseActivity implements View.OnClickListener {
    EditText inputEdit;
    View saveButton;
    TextView countText;
    int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_input);
        Intent intent = getIntent();
        maxLength = intent.getIntExtra("words", 0);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        inputEdit = (EditText) findViewById(R.id.input);
        saveButton = findViewById(R.id.btn_right);
        countText = (TextView) findViewById(R.id.count);
        findViewById(R.id.back_layout).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        if (maxLength > 0) {
            // LengthFilter refuses input past the budget; with words = 20, a 21st character is not
            // accepted.
            inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        } else {
            countText.setVisibility(View.GONE);
        }
        // Added before setText, so the watcher also runs for the prefilled content.
        inputEdit.addTextChangedListener(new ClassCreateInputTextWatcher(this));
        String content = intent.getStringExtra("content");
        inputEdit.setText(content == null ? "" : content);
        // Places the cursor at the end of the old value.
        inputEdit.setSelection(inputEdit.getText().length());
        saveButton.setEnabled(!TextUtils.isEmpty(inputEdit.getText()));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs once on the Timer's own thread after 300 ms; the task is handed the activity and
        // the input manager.
        new Timer().schedule(new ClassCreateInputShowKeyboardTask(this, imm), 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            Intent data = new Intent();
            // Trimmed here, so leading and trailing spaces never reach the caller even though the
            // field showed them.
            data.putExtra("content", inputEdit.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
