/*
 * Opens a closed group or closes an open one on tap. Returning true marks the click as handled, so
 * the list does not also run its own default toggle.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

class CreateChatGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final CreateNewChatActivity activity;

    CreateChatGroupClickListener(CreateNewChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        if (activity.listView.isGroupExpanded(groupPosition)) {
            activity.listView.closeGroup(groupPosition);
        } else {
            activity.listView.openGroup(groupPosition);
        }
        return true;
    }
}
