/*
 * Positive-button handler of the clear-cache confirmation dialog, so the caches are cleared only
 * after the user confirms.
 */
package com.evlerix.im.fragment;

import android.content.DialogInterface;

class ClearCacheListener implements DialogInterface.OnClickListener {
    final PersonalFragment fragment;

    ClearCacheListener(PersonalFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ClearCacheTask(this).start();
    }
}
