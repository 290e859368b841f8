/*
 * When the dialog this is set on is cancelled, gives the held TextView the shared
 * LinkMovementMethod instance so links in its text respond to taps.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

final class LinkMovementCancelListener implements DialogInterface.OnCancelListener {
    final TextView textView;

    LinkMovementCancelListener (TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
