package com.evlerix.im.ui;

import android.content.DialogInterface;

class ApplyJoinOptionClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinOptionClickListener(ClassCreateApplyJoinActivity paramClassCreateApplyJoinActivity, String[] paramArrayOfString)
  {
    this.activity = paramClassCreateApplyJoinActivity;
    this.options = paramArrayOfString;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.optionText.setText(this.options[paramInt]);
    this.activity.selectedOption = this.options[paramInt];
    this.activity.detail = "";
    this.activity.detailInput.setText("");
    this.activity.detailLayout.setVisibility(8);
    paramDialogInterface.dismiss();
  }
  final ClassCreateApplyJoinActivity activity;
final String[] options;
}
