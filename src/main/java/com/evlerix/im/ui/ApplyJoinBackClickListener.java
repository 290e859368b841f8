package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class ApplyJoinBackClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinBackClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler paramApplyJoinHandler)
  {
    this.outerHolder = paramApplyJoinHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();

    if (this.outerHolder.activity.finishOnDone) {
    	this.outerHolder.activity.finish();
    } else {
    	ActivityNavigator.openMain(this.outerHolder.activity);
    }
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler outerHolder;
}
