/*
 * Click handler on a member's icon: only in edit mode, and only with a network connection, it
 * starts GroupInfoGagTask to flip that member's gag state.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

class GroupInfoGagClickListener implements View.OnClickListener {
    GroupInfoGagClickListener(ClassGroupInfoActivity activity, User user, ImageView icon) {
    	this.activity = activity;
    	this.user = user;
    	this.icon = icon;
    }

    @Override
    public void onClick(View view) {
    	// Outside edit mode a click does nothing and shows no toast.
    	if (activity.editMode) {
    		if( !NetworkUtil.isConnected()) {
    			ActivityNavigator.showToast(R.string.net_toast);
    		} else {
    			new GroupInfoGagTask(this).start();
    		}
    	}
    }

final ClassGroupInfoActivity activity;
final User user;
final ImageView icon;
	
}
