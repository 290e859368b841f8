/*
 * Counts down from 60 on a background thread, sending each remaining second to the activity's
 * handler as message 1 and a closing message 2.
 */
package com.evlerix.im.ui;

import android.os.Message;

class ActiveCodeCountdownThread extends Thread {
	ActiveCodeCountdownThread(GetForgetActiveCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int seconds = 60;
		// Sends 61 ticks, 60 down to 0, unless countdownStopped is set, which ends the loop within
		// about one second.
		while (seconds>=0 && !activity.countdownStopped) {
			Message message = new Message();
			message.what = 1;
			message.arg1 = seconds;
			activity.handler.sendMessage(message);
			seconds--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		
		Message message = new Message();
		message.what = 2;
		activity.handler.sendMessage(message);
	}
	
	final GetForgetActiveCodeActivity activity;
	
}
