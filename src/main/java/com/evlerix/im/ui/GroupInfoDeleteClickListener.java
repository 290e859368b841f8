package com.evlerix.im.ui;

import android.content.DialogInterface;

class GroupInfoDeleteClickListener implements DialogInterface.OnClickListener {
	 GroupInfoDeleteClickListener(ClassGroupInfoActivity paramBaseActivity, String paramstring1, String paramstring2) {
	    	activity = paramBaseActivity;
	    	groupId = paramstring1;
	    	classId = paramstring2;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int paramInt) {
	    	new GroupInfoDeleteTask(this).start();
	    }

    final ClassGroupInfoActivity activity;
	final String groupId;
	final String classId;
}
