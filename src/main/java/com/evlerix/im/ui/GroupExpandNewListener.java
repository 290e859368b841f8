/*
 * Keeps no more than one group of the class-roles list open: when a group expands, every other
 * group position counted by the adapter is collapsed.
 */
package com.evlerix.im.ui;

import android.widget.ExpandableListView;

import com.evlerix.im.adapter.PickClassRolesAdapter;

class GroupExpandNewListener implements ExpandableListView.OnGroupExpandListener{

    private final PublishStatePickUsersNewActivity activity;
    private final PickClassRolesAdapter adapter;

    GroupExpandNewListener(PublishStatePickUsersNewActivity activity, PickClassRolesAdapter adapter) {

        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // For example, with 3 groups and group 1 expanding, positions 0 and 2 are collapsed;
        // collapseGroup on a closed group just returns false.
        for (int j = 0, size = adapter.getGroupCount(); j < size; j++) {
            if (groupPosition != j) {
                activity.listView.collapseGroup(j);
            }
        }
    }
}
