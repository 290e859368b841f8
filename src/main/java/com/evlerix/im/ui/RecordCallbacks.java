/*
 * Holds one process-wide callback through which a recording screen hears the recorder's progress.
 * All access goes through synchronized static methods on the class lock, so the recorder's thread
 * and the screen see the same current value.
 */
package com.evlerix.im.ui;

/**
 * Where a screen that records video (the chat page) hands its state callback to the recorder.
 * The recorder reads the callback that is set while it runs and reports each step to it.
 */
public class RecordCallbacks {
    private static RecordStateCallback stateCallback;

    public static synchronized void setStateCallback(RecordStateCallback callback) {
        stateCallback = callback;
    }

    public static synchronized RecordStateCallback getStateCallback() {
        return stateCallback;
    }

    /** Drops the callback if it is still the one given, so a closed screen is not called. */
    public static synchronized void clearStateCallback(RecordStateCallback callback) {
        // Compared by reference, so an older screen that closes does not remove a callback a newer
        // screen has already set.
        if (stateCallback == callback) {
            stateCallback = null;
        }
    }

    /** The steps of one recording, in the order the recorder reports them. */
    public interface RecordStateCallback {
        void onRecordReady();

        void onRecordPrepared();

        void onVolumeChanged(int volume);

        void onRecordCancelHint();

        void onRecordSlideCancel();

        void onRecordRestart();

        void onRecordFinished(String video, String thumbnail, int length);

        void onRecordSent(String path, int length);
    }
}
