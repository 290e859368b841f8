/*
 * Passes a click to the ItemAdapter's listener with the row position fixed at construction, and
 * does nothing while that listener is null.
 */
package com.evlerix.im.adapter;

import android.view.View;

final class ClassSelectListener implements View.OnClickListener {
    final ItemAdapter adapter;
    final int position;

    ClassSelectListener(ItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)
            adapter.listener.onItemClick(position);
    }
}
