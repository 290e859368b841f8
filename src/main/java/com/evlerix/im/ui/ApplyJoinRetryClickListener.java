package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.sdk.util.NetworkUtil;

class ApplyJoinRetryClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinRetryClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler paramApplyJoinHandler)
  {
    this.outerHolder = paramApplyJoinHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    NetworkUtil.retryRequest(this.outerHolder.activity, this.outerHolder.activity.pendingRequest, false);
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler outerHolder;
}
