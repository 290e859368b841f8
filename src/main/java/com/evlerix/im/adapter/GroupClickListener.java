/*
 * Toggles a clicked group in one row's nested animated list, collapsing an open group and
 * expanding a closed one, both with animation.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	final PickClassAdapter.ViewHolder holder;

	GroupClickListener(PickClassAdapter.ViewHolder h) {
		holder=h;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (holder.groupList.isGroupExpanded(groupPosition)) {
			holder.groupList.collapseGroupWithAnimation(groupPosition);
		} else {
			holder.groupList.expandGroupWithAnimation(groupPosition);
		}
		// Returning true marks the click as handled, so the list's default toggle does not also
		// run.
		return true;
	}

}
