/*
 * Long-press handler for a class state's text view: it removes the view's movement method, then
 * shows a one-item dialog whose item copies the stored content to the clipboard and shows a toast.
 * Restoring links is left to the dialog's cancel listener, so every way the dialog closes must go
 * through cancel.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evlerix.im.util.ActivityNavigator;

/**
 * Long press on the text of a class state: offers to copy it. Links are switched off while the
 * menu is open, so the press does not also open a link; cancelling the menu switches them back
 * on (LinkMovementCancelListener).
 */
class ContentLongClickListener implements View.OnLongClickListener {
    final ClassStateDetailActivity activity;
    final String content;

    ContentLongClickListener(ClassStateDetailActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast means this listener only works on TextViews; another view type throws
        // ClassCastException here.
        final TextView textView = (TextView) v;
        textView.setMovementMethod(null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(new String[] {"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(content);
                        ActivityNavigator.showToast("已复制");
                        // cancel() rather than dismiss(), so the cancel listener also restores the
                        // movement method after a copy, not only after a back press.
                        dialog.cancel();
                    }
                }).create();
        dialog.setOnCancelListener(new LinkMovementCancelListener(textView));
        dialog.show();
        // Returning true consumes the press, so no ordinary click follows the long click.
        return true;
    }
}
