/*
 * Click handler that flips the activity's member edit mode and redraws the member views to match.
 */
package com.evlerix.im.ui;

import android.view.View;

class GroupInfoEditToggleClickListener implements View.OnClickListener {
    GroupInfoEditToggleClickListener(ClassGroupInfoActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	activity.editMode = !activity.editMode;
    	activity.updateMemberViews();
    }
final ClassGroupInfoActivity activity;
}
