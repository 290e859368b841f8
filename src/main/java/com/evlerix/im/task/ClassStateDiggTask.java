/*
 * Adds nothing to DiggTask: every argument goes straight through, so the request, the dialog
 * handling and the callback are exactly the parent's.
 */
package com.evlerix.im.task;

import android.app.Dialog;

import com.evlerix.im.ui.BaseActivity;

/**
 * The like toggle as the class-state detail screen starts it: the same request as {@link DiggTask}.
 */
public class ClassStateDiggTask extends DiggTask {

    public ClassStateDiggTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                              DiggTask.Callback callback, boolean digg) {
        super(activity, type, msgId, classId, dialog, callback, digg);
    }
}
