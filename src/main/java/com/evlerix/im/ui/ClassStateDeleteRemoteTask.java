/*
 * Background task that deletes the detail screen's class state on the server, identified by its
 * message id together with the activity's sendType.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;

class ClassStateDeleteRemoteTask extends BaseTask{
  ClassStateDeleteRemoteTask(ClassStateDeleteClickListener outerListener) {
    this.outerListener = outerListener;
  }

  @Override
  public void runTask() {
    ClassApi.deleteClassState(this.outerListener.actionListener.activity.classState.getMsgId(), this.outerListener.actionListener.activity.sendType);
  }

  final ClassStateDeleteClickListener outerListener;
  }
