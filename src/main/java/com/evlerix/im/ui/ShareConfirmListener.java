/*
 * Runs when the share dialog is confirmed. It opens the chat with the chosen user, carrying the
 * shared item, and then finishes the activity that showed the dialog.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;

import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;

/**
 * 分享提示框确认按钮的点击监听器
 */
final class ShareConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final User user;
    final ShareItem item;

    ShareConfirmListener(BaseActivity activity, User user, ShareItem item) {
        this.activity = activity;
        this.user = user;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityNavigator.shareToUserChat(activity, user, item);
        activity.finish();
    }
}
