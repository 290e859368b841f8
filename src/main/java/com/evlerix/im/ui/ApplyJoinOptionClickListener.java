package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.view.View;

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
    this.activity.detailLayout.setVisibility(View.GONE);
    paramDialogInterface.dismiss();
  }
  final ClassCreateApplyJoinActivity activity;
final String[] options;
}
