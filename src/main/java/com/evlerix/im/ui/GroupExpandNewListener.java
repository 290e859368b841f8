package com.evlerix.im.ui;

import android.widget.ExpandableListView;

import com.evlerix.im.adapter.PickClassAdapter3;

class GroupExpandNewListener implements ExpandableListView.OnGroupExpandListener{

    private final PublishStatePickUsersNewActivity activity;
    private final PickClassAdapter3 adapter;

    GroupExpandNewListener(PublishStatePickUsersNewActivity activity, PickClassAdapter3 adapter) {

        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onGroupExpand(int i) {
        for (int j = 0, size = adapter.getGroupCount(); j < size; j++) {
            if (i != j) {
                activity.listView.collapseGroup(j);
            }
        }
    }
}
