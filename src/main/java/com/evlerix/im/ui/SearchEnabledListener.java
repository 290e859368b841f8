/*
 * Enables the type-picking activity's right button while the search result adapter reports a
 * selection, and disables it otherwise; it reaches the activity through the owning
 * SearchTextWatcher.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PickClassAdapter;

class SearchEnabledListener implements PickClassAdapter.SelectStateListener {

    private final SearchTextWatcher owner;

    SearchEnabledListener(SearchTextWatcher searchTextWatcher) {

        this.owner = searchTextWatcher;
    }

    @Override
    public void onSelectStateChanged(boolean hasSelected) {
        owner.activity.rightButton.setEnabled(hasSelected);
    }
}
