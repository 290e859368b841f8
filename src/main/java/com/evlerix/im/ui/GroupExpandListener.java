/*
 * Keeps no more than one group of the user-picking list open: when a group expands, every other
 * group position counted by the adapter is collapsed.
 */
package com.evlerix.im.ui;

import android.widget.ExpandableListView;

import com.evlerix.im.adapter.PickUserExpandableAdapter;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener{

    private final PublishStatePickUsersActivity activity;
    private final PickUserExpandableAdapter adapter;

    GroupExpandListener(PublishStatePickUsersActivity activity, PickUserExpandableAdapter adapter) {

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
