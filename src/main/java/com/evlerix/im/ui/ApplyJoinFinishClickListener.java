/*
 * Closing handler for the join flow: it dismisses the dialog and starts the school message sync,
 * then either finishes the activity or opens the main screen at position 0, depending on
 * finishOnDone.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class ApplyJoinFinishClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinFinishClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    ActivityNavigator.startSchoolMessageSync();

    if (this.handler.activity.finishOnDone) {
    	this.handler.activity.finish();
    } else {
    	ActivityNavigator.openMainAtPosition(this.handler.activity, 0);
    }
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler handler;
}
