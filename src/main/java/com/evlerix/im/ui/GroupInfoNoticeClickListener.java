package com.evlerix.im.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Submit handler for the notice dialog: it checks the connection, then checks that the text is not
 * empty, and only then starts GroupInfoNoticeUpdateTask with the text.
 */
class GroupInfoNoticeClickListener
  implements View.OnClickListener
{
  GroupInfoNoticeClickListener(ClassGroupInfoActivity activity, EditText input, Dialog dialog)
  {
    this.activity = activity;
    this.input = input;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    String notice = this.input.getText().toString();

    // Without a network the empty check is skipped, so only one toast shows.
    if (!NetworkUtil.isConnected()) {
    	ActivityNavigator.showToast("没有网络链接");
    }
    else if (TextUtils.isEmpty(notice)) {
        ActivityNavigator.showToast("公告内容不能为空");
    }
    else
    {
    	new GroupInfoNoticeUpdateTask(this,notice).start();
    }
    // The dialog closes whether or not the update was started.
    this.dialog.dismiss();
  }
final ClassGroupInfoActivity activity;
final EditText input;
final Dialog dialog;
}
