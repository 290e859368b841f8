/*
 * UI-thread step that redraws the member's icon from the gag state the task has already flipped.
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;

class GroupInfoGagRunnable implements Runnable {
    GroupInfoGagRunnable(GroupInfoGagTask task) {
    	this.task = task;
    }

    @Override
    public void run() {
		// A gagged member gets the mute_off icon; any other member gets mute_on.
		if (task.listener.user.isGag()) {
	    	task.listener.icon.setImageResource(R.drawable.icon_info_mute_off);
	    }  else {
	    	task.listener.icon.setImageResource(R.drawable.icon_info_mute_on);
	    }
    }
final GroupInfoGagTask task;
	    
}
