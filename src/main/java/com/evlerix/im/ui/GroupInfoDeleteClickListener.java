/*
 * Confirm handler for clearing a chat group's records: it holds the activity, group id and class
 * id, and on click starts GroupInfoDeleteTask, which reads them from here.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

class GroupInfoDeleteClickListener implements DialogInterface.OnClickListener {
	 GroupInfoDeleteClickListener(ClassGroupInfoActivity activity, String groupId, String classId) {
	    	this.activity = activity;
	    	this.groupId = groupId;
	    	this.classId = classId;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	new GroupInfoDeleteTask(this).start();
	    }

    final ClassGroupInfoActivity activity;
	final String groupId;
	final String classId;
}
