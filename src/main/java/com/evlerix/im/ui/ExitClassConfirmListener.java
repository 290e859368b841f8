/*
 * On confirm, dismisses the dialog and then runs the activity's inner ExitClassTask for the class
 * id held by the originating click listener.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * 退出班级提示框确认按钮的点击监听器
 */
class ExitClassConfirmListener implements DialogInterface.OnClickListener {
    final ExitClassClickListener parent;

    ExitClassConfirmListener(ExitClassClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.activity.new ExitClassTask(parent.classItem.classId).execute(new Integer[0]);
    }
}
