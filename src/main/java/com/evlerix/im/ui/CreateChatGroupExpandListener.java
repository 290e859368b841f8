/*
 * Keeps at most one group of the new-chat list open: when a group expands, all the others
 * collapse; e.g. expanding group 1 of three collapses groups 0 and 2.
 */
package com.evlerix.im.ui;

import android.widget.ExpandableListView;

class CreateChatGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final CreateNewChatActivity activity;

    CreateChatGroupExpandListener(CreateNewChatActivity host) {
        activity = host;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                activity.listView.collapseGroup(i);
            }
        }
    }
}
