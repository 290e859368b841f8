/*
 * Dialog button handler for the join-application flow: it dismisses the dialog, then either
 * finishes the activity or opens the main screen, depending on the activity's finishOnDone flag.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.util.ActivityNavigator;

class ApplyJoinBackClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinBackClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();

    if (this.handler.activity.finishOnDone) {
    	this.handler.activity.finish();
    } else {
    	ActivityNavigator.openMain(this.handler.activity);
    }
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler handler;
}
