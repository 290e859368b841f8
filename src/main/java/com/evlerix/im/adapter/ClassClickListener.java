/*
 * Reads the IMClass set as the clicked view's tag and passes it to the owning
 * PickClassRolesAdapter's toggleSelectAll, so that view's tag must be an IMClass.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.IMClass;

final class ClassClickListener implements View.OnClickListener {
    final PickClassRolesAdapter owner;

    ClassClickListener(PickClassRolesAdapter adapter) {
    	owner = adapter;
	}

    @Override
    public void onClick(View view) {
        IMClass classItem = (IMClass) view.getTag();
        owner.toggleSelectAll(classItem);
    }
}
