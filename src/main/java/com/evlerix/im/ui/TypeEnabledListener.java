/*
 * Enables the type-picking activity's right button while the class adapter reports a selection,
 * and disables it otherwise.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PickClassAdapter;

class TypeEnabledListener implements PickClassAdapter.SelectStateListener {
    private final PublishStatePickUsersTypeActivity activity;

    TypeEnabledListener(PublishStatePickUsersTypeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onSelectStateChanged(boolean hasSelected) {
        activity.rightButton.setEnabled(hasSelected);
    }
}
