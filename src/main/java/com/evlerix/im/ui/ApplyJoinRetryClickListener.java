/*
 * Dialog button handler that dismisses the dialog and resubmits the activity's pendingRequest
 * through NetworkUtil.retryRequest, passing false as the last argument.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.sdk.util.NetworkUtil;

class ApplyJoinRetryClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinRetryClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    NetworkUtil.retryRequest(this.handler.activity, this.handler.activity.pendingRequest, false);
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler handler;
}
