/*
 * Enables the next button only while the code input holds text; it reads the field itself on each
 * change rather than the changed sequence, and the other two watcher hooks do nothing.
 */
package com.evlerix.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class GetForgetCodeTextWatcher
  implements TextWatcher {

	GetForgetCodeTextWatcher(GetForgetActiveCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(activity.inputEdit.getText())) {
			activity.nextButton.setEnabled(true);
        } else {
        	activity.nextButton.setEnabled(false);
        }
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	final GetForgetActiveCodeActivity activity;
}
