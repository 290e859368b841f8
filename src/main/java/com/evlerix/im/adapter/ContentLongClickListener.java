/*
 * Shows a one-item dialog on long press; choosing the item puts the text from copyText on the
 * clipboard and shows a toast.
 */
package com.evlerix.im.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Long press on a class state's text: offers to copy the text.
 */
class ContentLongClickListener implements View.OnLongClickListener {
    final ClassState state;

    ContentLongClickListener(ClassState state) {
        this.state = state;
    }

    @Override
    public boolean onLongClick(View v) {
        final String text = copyText();
        if (TextUtils.isEmpty(text)) {
            // Returning false for empty or null text leaves the long press unconsumed, so no
            // dialog opens.
            return false;
        }
        final Context context = v.getContext();
        new AlertDialog.Builder(context).setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                ActivityNavigator.showToast("已复制");
            }
        }).create().show();
        // Returning true consumes the long press so the view does not also treat it as a click.
        return true;
    }

    String copyText() {
        return state.getContent();
    }
}
