/*
 * Asks for confirmation before leaving a class. The message names the class, warns that its
 * messages and notices will stop arriving, and tells the user how to rejoin. The confirm and
 * cancel buttons are handled by ExitClassConfirmListener and ExitClassCancelListener.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.view.View;

import com.evlerix.im.util.DialogUtil;

/**
 * 退出班级的点击监听器
 */
class ExitClassClickListener implements View.OnClickListener {
    final PersonalMyClassActivity activity;
    final PersonalMyClassActivity.ClassItem classItem;

    ExitClassClickListener(PersonalMyClassActivity act, PersonalMyClassActivity.ClassItem item) {
        activity = act;
        classItem = item;
    }

    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder();
        sb.append("您确定要退出 ").append(classItem.className).append(" 吗？\n\n")
                .append("退出后您将无法接收该班级的任何消息和通知。\n\n")
                .append("如果您不小心退出了班级，")
                .append("您可以通过班级右上角的 + 号重新加入。");
        // Both button listeners receive this object so they can read the activity and class item
        // from it.
        DialogInterface.OnClickListener confirmListener = new ExitClassConfirmListener(this);
        DialogInterface.OnClickListener cancelListener = new ExitClassCancelListener(this);
        DialogUtil.showConfirmDialog(activity, "退出班级", sb.toString(),
                "退出班级", confirmListener, "点错了", cancelListener, null, null);
    }
}
