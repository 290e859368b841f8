/*
 * Handles clicks on the class card built by ContactsAdapter, dispatching on the clicked view's id
 * and reading the adapter's activity, class, callback, share item and default room. Avatar and
 * background taps switch the callback's personal mode; the other buttons open screens or share.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.fragment.ShareLauncher;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.ui.SingleClickListener;
import com.evlerix.im.util.ActivityNavigator;

class ContactsClickListener extends SingleClickListener {
	final ContactsAdapter adapter;
	
	ContactsClickListener(ContactsAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar:
			if (adapter.callback != null) {
				adapter.callback.setPersonalMode(true);
			}
			break;
		case R.id.bg_personal:
			if (adapter.callback != null) {
				adapter.callback.setPersonalMode(false);
			}			
			break;
		case R.id.class_notice:
			ActivityNavigator.openClassStateOldDefault(adapter.activity, adapter.classInfo);
			break;
		case R.id.parent_state:
			ActivityNavigator.openParentState(adapter.activity, adapter.classInfo);
			break;
		case R.id.class_chat:
			// The room is null when the adapter was built selectable or no room had id "0"; it is
			// passed on unchanged.
			ChatRoom room = adapter.getDefaultRoom();
			if (adapter.shareItem != null) {
				ShareLauncher.shareToRoom(adapter.activity, adapter.shareItem, room);
			} else {
				ActivityNavigator.openChatWithRoom(adapter.activity, room);
			}
			break;
		case R.id.private_chat:
			// open one to one chat
			if (adapter.shareItem != null) {
				ActivityNavigator.shareToPersonalChatRoom(adapter.activity, adapter.classInfo.getClassId(), adapter.shareItem);
				// Closes the current screen after starting the share.
				adapter.activity.finish();
			} else {
				ActivityNavigator.openPersonalChatRoom(adapter.activity, adapter.classInfo.getClassId());
			}
			break;
		default:
			break;
		}
	}
}
