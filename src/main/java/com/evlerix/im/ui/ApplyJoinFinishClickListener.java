package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class ApplyJoinFinishClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinFinishClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler paramApplyJoinHandler)
  {
    this.outerHolder = paramApplyJoinHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    ActivityNavigator.startSchoolMessageSync();

    if (this.outerHolder.activity.finishOnDone) {
    	this.outerHolder.activity.finish();
    } else {
    	ActivityNavigator.openMainAtPosition(this.outerHolder.activity, 0);
    }
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler outerHolder;
}
