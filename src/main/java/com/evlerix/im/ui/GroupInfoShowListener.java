package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class GroupInfoShowListener implements DialogInterface.OnShowListener {
    GroupInfoShowListener(ClassGroupInfoActivity paramBaseActivity) {
    	activity = paramBaseActivity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    	// Toggles the soft keyboard when the dialog opens. 1 and 2 are SHOW_IMPLICIT and
    	// HIDE_NOT_ALWAYS.
    	InputMethodManager inputmanager = (InputMethodManager) activity.getSystemService("input_method");
		inputmanager.toggleSoftInput(1, 2);
	}
    final ClassGroupInfoActivity activity;
}
