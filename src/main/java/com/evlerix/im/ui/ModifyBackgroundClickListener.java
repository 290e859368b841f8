package com.evlerix.im.ui;

import android.view.View;

/**
 * On click listener for each background item: selects it and goes back to
 * the previous activity.
 */
class ModifyBackgroundClickListener implements View.OnClickListener {
    final ModifyClassBackgroundActivity.BackgroundAdapter adapter;
    final int position;

    ModifyBackgroundClickListener(ModifyClassBackgroundActivity.BackgroundAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The selection is stored before notifyDataSetChanged so the redraw shows the new item.
        adapter.activity.selectedPosition = position;
        adapter.notifyDataSetChanged();
        // Leaves right after selecting; only one pick is made per visit.
        adapter.activity.onBackPressed();
    }
}
