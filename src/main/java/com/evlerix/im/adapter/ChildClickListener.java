/*
 * Toggles a member's selection when its row is clicked, swaps the row's icon to match, then has
 * the adapter record the change and redraw the list.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.model.User;

final class ChildClickListener implements View.OnClickListener {
	final User child;
	final PickClassMembersAdapter.ChildViewHolder holder;
	final PickClassMembersAdapter adapter;
	final int position;

	ChildClickListener(User child, PickClassMembersAdapter.ChildViewHolder holder, PickClassMembersAdapter adapter, int position) {
		this.child = child;
		this.holder = holder;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		child.setSelected(!child.isSelected());  //点击设置取反

		// The state is read after the toggle, so the icon shows the new value.
		if (child.isSelected()) {
			holder.select.setImageResource(R.drawable.icon_connect_select);
		} else {
			holder.select.setImageResource(R.drawable.icon_connect_checkbox);
		}

		
		// Runs after the toggle, so the adapter sees the updated state.
		adapter.updateSelectionState(child, position);
		
		// Rebinds every row, not just this one.
		adapter.notifyDataSetChanged();
	}
}
