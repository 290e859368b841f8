package com.evlerix.im.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

class GroupInfoNoticeClickListener
  implements View.OnClickListener
{
  GroupInfoNoticeClickListener(ClassGroupInfoActivity paramClassGroupInfoActivity, EditText paramEditText, Dialog paramDialog)
  {
    this.activity = paramClassGroupInfoActivity;
    this.input = paramEditText;
    this.dialog = paramDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    // With no connection, or with an empty notice, only a toast is shown. A non-empty notice is
    // sent only while online, and the dialog closes in every case.
    String notice = this.input.getText().toString();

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
    this.dialog.dismiss();
  }
final ClassGroupInfoActivity activity;
final EditText input;
final Dialog dialog;
}
