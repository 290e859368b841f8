/*
 * Builds AlertDialogs for an activity and skips show() when the activity is already finishing.
 * Callers always get the dialog back, but it may never have been shown. showConfirmDialog adds
 * only the parts whose text is non-null, and showDialog passes straight to it. showPasswordDialog
 * sets its own fixed buttons and replaces the positive button's click handling after the dialog is
 * shown.
 */
package com.evlerix.im.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 常用的提示/确认对话框
 */
public class DialogUtil {

    /**
     * A dialog with a title, a message and up to three buttons (positive, negative, neutral).
     * A button whose text is null is left out; a null listener only closes the dialog.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener,
                                                String neutralText, DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        AlertDialog dialog = builder.create();
        // For a finishing activity the dialog is created but not shown, and it is still returned.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static AlertDialog showDialog(Activity activity, String title, String message,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String neutralText, DialogInterface.OnClickListener neutralListener) {
        // Same arguments and same result as showConfirmDialog.
        return showConfirmDialog(activity, title, message, positiveText, positiveListener,
                negativeText, negativeListener, neutralText, neutralListener);
    }

    /**
     * Asks whether to change the login password. "修改" closes the dialog and passes its button
     * to the listener; "取消" only closes it. cancelable says whether back/outside taps close it.
     */
    public static AlertDialog showPasswordDialog(Activity activity, final View.OnClickListener listener, boolean cancelable) {
        // Both buttons start with null listeners; the positive one's handling is replaced below.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("修改密码")
                .setMessage("确定要修改登录密码吗？")
                .setPositiveButton("修改", null)
                .setNegativeButton("取消", null)
                .create();
        // With cancelable false, the buttons are the only way to close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Returns before show(), so getButton below is only reached on a shown dialog.
        if (activity.isFinishing()) {
            return dialog;
        }
        dialog.show();
        // AlertDialog buttons exist only once the dialog is shown, which is why this comes after
        // show(). The null check guards the case where no button is there.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            // Setting the button's own click listener takes over from the dialog's handling, so
            // the dialog no longer closes by itself on this button and dismiss is called first.
            // The listener receives the button View, not a DialogInterface.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return dialog;
    }
}
