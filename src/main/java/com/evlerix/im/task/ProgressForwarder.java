package com.evlerix.im.task;

class ProgressForwarder implements com.d.a.c.o {
    final ProgressHost owner;
    double maxProgress;

    ProgressForwarder(ProgressHost owner) {
        this.owner = owner;
        this.maxProgress = 0.0d;
    }

    @Override
    public void a(String path, double progress) {
        if (owner.progressListener != null && progress >= this.maxProgress) {
            owner.progressListener.onProgress(path, progress);
            this.maxProgress = progress;
        }
    }
}
