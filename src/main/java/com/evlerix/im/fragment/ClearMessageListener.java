/*
 * Positive-button handler of the delete-all-chat-history confirmation, so the deletion task starts
 * only after the user confirms.
 */
package com.evlerix.im.fragment;

import android.content.DialogInterface;

class ClearMessageListener implements DialogInterface.OnClickListener {
    final PersonalFragment fragment;

    ClearMessageListener(PersonalFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ClearMessageTask(this).start();
    }
}
