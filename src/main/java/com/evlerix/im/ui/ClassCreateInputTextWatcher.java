/*
 * Watches the input field: the save button is enabled only while there is text, and when maxLength
 * is positive a counter shows how many characters remain.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ClassCreateInputTextWatcher implements TextWatcher {
    ClassCreateInputTextWatcher(ClassCreateInputInfoActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void afterTextChanged(Editable sequence) {
		if (!TextUtils.isEmpty(sequence)) {
			activity.saveButton.setEnabled(true);
        } else {
        	activity.saveButton.setEnabled(false);
        }
		if (activity.maxLength > 0) {
			// With maxLength 20 and 5 characters typed, the counter shows 15.
			activity.countText.setText("还可以输入" + (activity.maxLength - sequence.length()) + "个字");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}
	
	final ClassCreateInputInfoActivity activity;
}
