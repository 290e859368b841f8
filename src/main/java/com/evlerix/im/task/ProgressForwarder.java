/*
 * Passes upload progress on to the owner's listener and drops any report lower than the highest
 * one already sent, so the shown progress never goes backwards.
 */
package com.evlerix.im.task;

import com.qiniu.android.storage.UpProgressHandler;

class ProgressForwarder implements UpProgressHandler {
    final ProgressHost owner;
    double maxProgress;

    ProgressForwarder(ProgressHost owner) {
        this.owner = owner;
        this.maxProgress = 0.0d;
    }

    @Override
    public void progress(String path, double progress) {
        if (owner.progressListener != null && progress >= this.maxProgress) {
            owner.progressListener.onProgress(path, progress);
            this.maxProgress = progress;
        }
    }
}
