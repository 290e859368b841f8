package com.evlerix.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class GroupInfoShowListener implements DialogInterface.OnShowListener {
    GroupInfoShowListener(ClassGroupInfoActivity paramBaseActivity) {
    	activity = paramBaseActivity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    	// Toggles the soft keyboard when the dialog opens.
    	InputMethodManager inputmanager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
    final ClassGroupInfoActivity activity;
}
