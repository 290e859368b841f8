/*
 * Created per bound class-state row with that row's position as a fallback; at tap time it climbs
 * to the enclosing AdapterView for the position that counts header rows, then opens the detail
 * through the activity held statically by ClassStateAdapter.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Tap on a class state's text (outside its links): opens the state's detail, as a tap on the row
 * does. The detail gets the row's position in the list view (header rows counted), which the list
 * uses to update the row afterwards. States not yet published have no detail.
 */
class ContentClickListener implements View.OnClickListener {
    final ClassState state;
    final int position;

    ContentClickListener(ClassState state, int position) {
        this.state = state;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (state.getSType() == -1 || state.getSType() == -2 || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        int listPosition = position;
        ViewParent parent = v.getParent();
        // Stops at the first AdapterView ancestor; without one, or when it returns
        // INVALID_POSITION, the constructor's position is passed. In a list with one header view,
        // the row holding adapter item 3 is at list position 4.
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            int p = ((AdapterView<?>) parent).getPositionForView(v);
            if (p != AdapterView.INVALID_POSITION) {
                listPosition = p;
            }
        }
        ActivityNavigator.openClassStateDetail(ClassStateAdapter.activity, state, listPosition);
    }
}
