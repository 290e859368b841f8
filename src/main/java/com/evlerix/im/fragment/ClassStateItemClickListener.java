/*
 * Opens the detail screen for a tapped feed row, passing the state and its list position, but only
 * while the network is available.
 */
package com.evlerix.im.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

class ClassStateItemClickListener implements AdapterView.OnItemClickListener {

    final ClassStateFragment owner;

    ClassStateItemClickListener(ClassStateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without network the tap does nothing, and no message is shown.
        if (NetworkUtil.isNetworkAvailable()) {
            // ListView positions count header views, so the header count is subtracted to get the
            // adapter index. For example, with 1 header, list position 3 is adapter row 2.
            ClassState state = (ClassState) owner.stateAdapter
                    .getItem(position - owner.listView.getHeaderViewsCount());
            ActivityNavigator.openClassStateDetail(owner.activity, state, position);
        }
    }

}
