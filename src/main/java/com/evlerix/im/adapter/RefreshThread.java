/*
 * A thread whose only work is to post notifyDataSetChanged to the main looper, because an adapter
 * must be told of changes on the UI thread.
 */
package com.evlerix.im.adapter;

import android.os.Handler;
import android.os.Looper;

/**
 * Redraws the class-state list on the main thread after its rows changed (a deleted state).
 */
class RefreshThread extends Thread {
    final ClassStateAdapter adapter;

    RefreshThread(ClassStateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
