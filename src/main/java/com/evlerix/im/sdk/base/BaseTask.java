/*
 * Runs runTask() on a new thread once start() is called. run() is final, so subclasses put their
 * work only in runTask().
 */
package com.evlerix.im.sdk.base;

/**
 * 后台任务：start() 后在新线程中执行 runTask()
 */
public abstract class BaseTask extends Thread {

    public BaseTask() {
        super();
    }

    @Override
    public final void run() {
        runTask();
    }

    /**
     * The work of the task; runs on the task's own thread, never on the UI thread.
     */
    public abstract void runTask();
}
