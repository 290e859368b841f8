/*
 * Forwards a tap on a group header's checkbox to the adapter, identified by the group's type.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.ComplexObject;

/**
 * Click on a group header's checkbox. It passes the group's type rather than its position, since
 * positions shift when a role has no users.
 */
final class RoleGroupClickListener implements View.OnClickListener {
	final PickClassMembersAdapter adapter;
	final ComplexObject group;

	RoleGroupClickListener(PickClassMembersAdapter adapter, ComplexObject group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public void onClick(View view) {
		// The type is read at click time from the group object that was bound when the header was
		// built.
		adapter.toggleGroupSelection(group.getType());
	}
}
