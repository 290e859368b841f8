package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ClassCreateInputTextWatcher implements TextWatcher {
    ClassCreateInputTextWatcher(ClassCreateInputInfoActivity paramBaseActivity) {
    	activity = paramBaseActivity;
    }

	@Override
	public void afterTextChanged(Editable sequence) {
		if (!TextUtils.isEmpty(sequence)) {
			activity.saveButton.setEnabled(true);
        } else {
        	activity.saveButton.setEnabled(false);
        }
		// The remaining count is shown only when maxLength is positive. For example, maxLength 20
		// with 5 characters shows 15.
		if (activity.maxLength > 0) {
			activity.countText.setText("还可以输入" + (activity.maxLength - sequence.length()) + "个字");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int paramInt1, int paramInt2, int paramInt3) {
	}
	
	final ClassCreateInputInfoActivity activity;
}
