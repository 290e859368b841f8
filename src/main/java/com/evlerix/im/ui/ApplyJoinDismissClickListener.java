package com.evlerix.im.ui;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog and takes no further action.
 */
class ApplyJoinDismissClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinDismissClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler paramApplyJoinHandler)
  {
    this.outerHolder = paramApplyJoinHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler outerHolder;}
