package com.evlerix.im.adapter;

import android.widget.ExpandableListView;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final PickClassAdapter.ViewHolder holder;

	GroupExpandListener(PickClassAdapter.ViewHolder h) {
		holder=h;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps at most one group open. The group count comes from this row's own nested adapter.
		for (int i = 0; i < holder.groupList.getExpandableListAdapter().getGroupCount(); i++) {
			if (groupPosition != i) {// 关闭其他分组
				holder.groupList.collapseGroup(i);
			}
		}
		
	}

}
