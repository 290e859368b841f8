/*
 * Passes a group selection from PickClassAdapter, with the same position, to the static
 * refreshGroupIcon of the type-picking activity.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PickClassAdapter;

class TypeGroupSelectListener implements PickClassAdapter.GroupSelectListener {
    private final PublishStatePickUsersTypeActivity activity;

    TypeGroupSelectListener(PublishStatePickUsersTypeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onGroupSelected(int pos) {
        PublishStatePickUsersTypeActivity.refreshGroupIcon(pos);
    }
}
