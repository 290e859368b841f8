/*
 * Dialog button handler for the join-application flow that only dismisses the dialog and leaves
 * the activity as it is.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

class ApplyJoinDismissClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinDismissClickListener(ClassCreateApplyJoinActivity.ApplyJoinHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
final ClassCreateApplyJoinActivity.ApplyJoinHandler handler;}
