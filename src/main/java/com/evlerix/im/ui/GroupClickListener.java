package com.evlerix.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    private final PublishStatePickUsersActivity activity;

    GroupClickListener(PublishStatePickUsersActivity activity) {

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
