/*
 * Enables the class-roles picking activity's right button while its adapter reports a selection,
 * and disables it when there is none.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PickClassRolesAdapter;

class UserSelectNewEnabledListener implements PickClassRolesAdapter.OnSelectChangeListener {
    private final PublishStatePickUsersNewActivity activity;

    UserSelectNewEnabledListener(PublishStatePickUsersNewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onSelectChanged(boolean hasSelection) {
        activity.rightButton.setEnabled(hasSelection);
    }
}
