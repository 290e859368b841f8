/*
 * Enables the user-picking activity's right button while the expandable adapter reports a
 * selection, and disables it when there is none.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PickUserExpandableAdapter;

class UserSelectEnabledListener implements PickUserExpandableAdapter.OnSelectChangeListener {
    private final PublishStatePickUsersActivity activity;

    UserSelectEnabledListener(PublishStatePickUsersActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onSelectChanged(boolean hasSelection) {
        activity.rightButton.setEnabled(hasSelection);
    }
}
