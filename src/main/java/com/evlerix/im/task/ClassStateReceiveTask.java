/*
 * Adds nothing to ReceiptTask: every argument goes straight through, so the request, the dialog
 * handling and the callback are exactly the parent's.
 */
package com.evlerix.im.task;

import android.app.Dialog;

import com.evlerix.im.ui.BaseActivity;

/**
 * The receipt confirmation as the class-state detail screen starts it: the same request as
 * {@link ReceiptTask}.
 */
public class ClassStateReceiveTask extends ReceiptTask {

    public ClassStateReceiveTask(BaseActivity activity, String type, String msgId, String classId, Dialog dialog,
                                 ReceiptTask.Callback callback) {
        super(activity, type, msgId, classId, dialog, callback);
    }
}
