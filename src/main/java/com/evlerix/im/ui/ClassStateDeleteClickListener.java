/*
 * Confirm handler for deleting a class state; it broadcasts the delete whenever it starts a delete
 * task.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

class ClassStateDeleteClickListener
  implements DialogInterface.OnClickListener
{
  ClassStateDeleteClickListener(ClassStateDetailActivity.StateActionListener actionListener)
  {
    this.actionListener = actionListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // An sType of -2 goes to ClassStateDeleteUploadTask without a network check, and the screen
    // stays open.
    if (this.actionListener.activity.classState.getSType() == -2) {
        new ClassStateDeleteUploadTask(this).start();
        ActivityNavigator.broadcastClassStateDelete(this.actionListener.activity.classState);
    } else if (!NetworkUtil.isConnected()) {
        // When offline, nothing is deleted or broadcast.
        ActivityNavigator.showToast("网络没有连接");
    } else {
        // The server delete runs in the background while the screen closes at once, without
        // waiting for the result.
        new ClassStateDeleteRemoteTask(this).start();
        ActivityNavigator.broadcastClassStateDelete(this.actionListener.activity.classState);
        this.actionListener.activity.onBackPressed();
    }
  }
final ClassStateDetailActivity.StateActionListener actionListener;
}
