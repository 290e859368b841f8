/*
 * Every screen extends this class. onCreate registers the screen with ActivityStack, and the
 * helpers show and close progress dialogs and read shared content. Tasks receive the dialog from
 * showProgressDialog and close it themselves or through dismissDialog. getShareItem turns either
 * an in-app share or an Android share intent into one ShareItem. Its shareContent is a Uri, a
 * String or a list, depending on shareType.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.evlerix.im.model.ShareItem;
import com.evlerix.im.util.ActivityStack;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有界面的基类：登记到 ActivityStack，提供进度对话框和分享内容的读取
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass that calls super.onCreate, so ActivityStack sees each screen as
        // it is created.
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Must run before setContentView: the screens draw their own title bar, so the window has
     * none.
     */
    public void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Only calls setupWindow, so it carries the same rule of running before setContentView.
     */
    public void initBaseViews() {
        setupWindow();
    }

    /**
     * Shows a progress dialog with the message. The dialog can be cancelled with the back key;
     * the listener (may be null) hears of it.
     */
    public Dialog showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // A finishing activity can't show a window, so the dialog is built and returned without
        // being shown. dismissDialog still accepts it, because it skips dialogs that aren't
        // showing.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Despite its name, this shows the dialog too, exactly like showProgressDialog.
     */
    public Dialog createProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        return showProgressDialog(message, cancelListener);
    }

    /**
     * Null or already closed dialogs are ignored.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already detached from this activity.
            }
        }
    }

    /**
     * Same as dismissDialog, including skipping null and hidden dialogs.
     */
    public void dismissProgressDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    /**
     * The item shared into this screen: the "share_item" extra put by ActivityNavigator, or
     * content sent by another app (ACTION_SEND text or image, ACTION_SEND_MULTIPLE images).
     * Null when there is none.
     */
    public ShareItem getShareItem(Intent intent) {
        if (intent == null) {
            return null;
        }
        Serializable extra = intent.getSerializableExtra("share_item");
        // The in-app extra wins over any send action on the same intent.
        if (extra instanceof ShareItem) {
            return (ShareItem) extra;
        }
        String action = intent.getAction();
        String type = intent.getType();
        // A send intent with no MIME type gives no item.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (type.startsWith("image/")) {
                Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // An image share whose stream is not a Uri gives no item and ends in null.
                if (stream instanceof Uri) {
                    ShareItem item = new ShareItem();
                    item.shareType = ShareItem.TYPE_LOCAL_IMAGE;
                    item.shareContent = stream;
                    item.shareTitle = text;
                    return item;
                }
            } else if (type.startsWith("text/") && !TextUtils.isEmpty(text)) {
                // Text is taken only when it is not empty. For example, text/plain with EXTRA_TEXT
                // 'hi' gives a TYPE_TEXT item with content 'hi' and the subject as its title.
                ShareItem item = new ShareItem();
                item.shareType = ShareItem.TYPE_TEXT;
                item.shareContent = text;
                item.shareTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                return item;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.startsWith("image/")) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null && !streams.isEmpty()) {
                // Copied into a list of Object to match shareContent; the elements are the
                // Parcelables exactly as the sender put them in.
                ArrayList<Object> uris = new ArrayList<Object>(streams);
                ShareItem item = new ShareItem();
                item.shareType = ShareItem.TYPE_MULTIPLE_IMAGE;
                item.shareContent = uris;
                item.shareTitle = intent.getStringExtra(Intent.EXTRA_TEXT);
                return item;
            }
        }
        return null;
    }
}
