/*
 * Makes the chat page's `delayedShowView` visible when run, so posting it to a handler defers that
 * reveal.
 */
package com.evlerix.im.ui;

import android.view.View;

class ChatPageShowRunnable implements Runnable {
	final ChatPageActivity activity;
	
	ChatPageShowRunnable(ChatPageActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
        activity.delayedShowView.setVisibility(View.VISIBLE);
    }
}
