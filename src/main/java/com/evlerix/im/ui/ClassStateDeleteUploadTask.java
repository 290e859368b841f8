/*
 * Background task that pulls the class state being deleted out of the upload queue.
 */
package com.evlerix.im.ui;

import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.ActivityNavigator;

class ClassStateDeleteUploadTask extends BaseTask {
  ClassStateDeleteUploadTask(ClassStateDeleteClickListener outerListener) {
    this.outerListener = outerListener;
  }

  @Override
  public void runTask() {
    UploadClassStateItem item = ClassStateUploader.findByMsgId(this.outerListener.actionListener.activity.classState.getMsgId());

    // If no queued item matches the message id, nothing happens.
    if (item != null) {
        ClassStateUploader.removeById(String.valueOf(item.getId()));
        // The item is removed from the uploader and force-stopped before it goes to
        // startUploadClassStateWithType with type 3.
        item.setForceStop();

        ActivityNavigator.startUploadClassStateWithType(item, 3);
    }
  }

  final ClassStateDeleteClickListener outerListener;
}
