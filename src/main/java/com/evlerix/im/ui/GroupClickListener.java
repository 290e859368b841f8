/*
 * Toggles a group of the user-picking list when its header is tapped, using the activity's
 * listView: a closed group opens and an open one closes.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    private final PublishStatePickUsersActivity activity;

    GroupClickListener(PublishStatePickUsersActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        if (activity.listView.isGroupExpanded(groupPosition)) {
            activity.listView.closeGroup(groupPosition);
        } else {
            activity.listView.openGroup(groupPosition);
        }
        // Returning true marks the tap as handled, so the list's own expand and collapse handling
        // does not run on top of this toggle.
        return true;
    }
}
