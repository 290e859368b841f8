/*
 * Background task that asks the server to set the opposite of the member's current gag state.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.sdk.base.BaseTask;

class GroupInfoGagTask extends BaseTask {
    GroupInfoGagTask(GroupInfoGagClickListener listener) {
    	this.listener = listener;
    }

    @Override
    public void runTask() {
    	// Only a true reply flips the local User and posts the icon redraw; on false nothing
    	// changes and no message shows.
    	if (ChatRoomApi.setGag(listener.user.getClassId(), listener.user.getUserId(), !listener.user.isGag())) {
    		listener.user.setGag(!listener.user.isGag());
    		listener.activity.runOnUiThread(new GroupInfoGagRunnable(this));
    	}
    }
final GroupInfoGagClickListener listener;
    
}
