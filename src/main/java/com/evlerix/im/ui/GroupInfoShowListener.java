/*
 * Show listener for a dialog on the group info screen; it gets the input method manager from the
 * activity's system services.
 */
package com.evlerix.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class GroupInfoShowListener implements DialogInterface.OnShowListener {
    GroupInfoShowListener(ClassGroupInfoActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    	// Toggles the soft keyboard when the dialog opens.
    	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state, so if the keyboard is already up this
		// hides it.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
    final ClassGroupInfoActivity activity;
}
