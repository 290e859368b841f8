/*
 * Click handler for a member's checkbox: it flips the User's selected flag and sets the holder's
 * check icon to match at once. It then has the adapter recompute the class's selection flags
 * before notifyDataSetChanged, so the redraw sees the updated state.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.model.User;

final class UserCheckListener implements View.OnClickListener {
    final User user;
    final PickClassRolesAdapter.ChildHolder holder;
    final PickClassRolesAdapter adapter;

    UserCheckListener(User user, PickClassRolesAdapter.ChildHolder holder, PickClassRolesAdapter adapter) {
        this.user = user;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        user.setSelected(!user.isSelected());
        if (user.isSelected()) {
            holder.select.setImageResource(R.drawable.icon_connect_select);
        } else {
            holder.select.setImageResource(R.drawable.icon_connect_checkbox);
        }
        adapter.updateClassSelection(user);
        adapter.notifyDataSetChanged();
    }
}
