/*
 * Click handler that leaves member edit mode and redraws the members; if edit mode is already off,
 * it does nothing.
 */
package com.evlerix.im.ui;

import android.view.View;

class GroupInfoEditOffClickListener implements View.OnClickListener {
    GroupInfoEditOffClickListener(ClassGroupInfoActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	if (activity.editMode) {
    		activity.editMode = false;
    		activity.updateMemberViews();
    	}
    }
final ClassGroupInfoActivity activity;
}
