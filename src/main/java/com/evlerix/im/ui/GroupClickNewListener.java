package com.evlerix.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickNewListener implements ExpandableListView.OnGroupClickListener {

    private final PublishStatePickUsersNewActivity activity;

    GroupClickNewListener(PublishStatePickUsersNewActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        if (activity.listView.isGroupExpanded(i)) {
            activity.listView.closeGroup(i);
        } else {
            activity.listView.openGroup(i);
        }
        return true;
    }
}
