/*
 * Runs subclass message handling on the main thread only while the host is still reachable,
 * holding it weakly so a queued message never keeps it alive.
 */
package com.evlerix.im.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主（Activity、Fragment、Adapter）的 Handler，消息在主线程处理；
 * 宿主已被回收时消息被丢弃
 */
public abstract class BaseHandler<T> extends Handler {

    private final WeakReference<T> hostRef;

    public BaseHandler(T host) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent
        // the message.
        super(Looper.getMainLooper());
        hostRef = new WeakReference<T>(host);
    }

    @Override
    public final void handleMessage(Message msg) {
        T host = hostRef.get();
        if (host != null) {
            handleMessage(host, msg);
        }
    }

    /**
     * Handles a message for a host that is still alive.
     */
    public abstract void handleMessage(T host, Message msg);
}
