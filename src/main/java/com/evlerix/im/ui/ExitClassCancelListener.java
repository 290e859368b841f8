/*
 * Handles the cancel button of the exit-class dialog by only dismissing it, so class membership
 * stays unchanged.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * 退出班级提示框取消按钮的点击监听器
 */
class ExitClassCancelListener implements DialogInterface.OnClickListener {
    final ExitClassClickListener parent;

    ExitClassCancelListener(ExitClassClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
