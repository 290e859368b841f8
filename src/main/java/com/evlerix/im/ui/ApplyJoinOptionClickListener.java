/*
 * Handles a pick from the option list dialog: the string at index which becomes the activity's
 * shown and selected option.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.view.View;

class ApplyJoinOptionClickListener
  implements DialogInterface.OnClickListener
{
  ApplyJoinOptionClickListener(ClassCreateApplyJoinActivity activity, String[] options)
  {
    this.activity = activity;
    this.options = options;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.optionText.setText(this.options[which]);
    this.activity.selectedOption = this.options[which];
    // Clears and hides any earlier detail, so each pick starts with no detail text.
    this.activity.detail = "";
    this.activity.detailInput.setText("");
    this.activity.detailLayout.setVisibility(View.GONE);
    dialog.dismiss();
  }
  final ClassCreateApplyJoinActivity activity;
final String[] options;
}
