/*
 * Gives PullToRefreshBase a ListView and tells it when the list is at its top or bottom, the only
 * points where a pull may start. Pull up works only if setMode() includes MODE_PULL_UP_TO_REFRESH,
 * since the base starts in pull-down mode.
 */
package com.evlerix.im.sdk.libwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on a pull from the top and, in mode 3, loads more on a pull from the
 * bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = refreshableView;
        Adapter adapter = list.getAdapter();
        // An empty list counts as at its top, so it can always be pulled down to reload.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // At the top only when the first item is fully shown, with its top not above the top
        // padding.
        return first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = refreshableView;
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            // An empty list cannot be pulled up.
            return false;
        }
        // With 20 items and last visible position 18, rows remain below, so no pull.
        if (list.getLastVisiblePosition() < adapter.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last item's bottom must lie inside the padded area, so the item is fully shown.
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
