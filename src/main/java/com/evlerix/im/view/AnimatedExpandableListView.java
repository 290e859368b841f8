/*
 * An ExpandableListView with openGroup and closeGroup as other names for the framework's
 * expandGroup and collapseGroup, plus a base adapter that routes the list's child requests through
 * two layers. getChildView and getChildrenCount are final and call getRealChildView and
 * getRealChildrenCount. By default these call getAnimatedChildView and getAnimatedChildrenCount,
 * so a subclass overrides either pair.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose groups are opened and closed by openGroup/closeGroup (without an
 * animation: the children show or hide at once).
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opens a group; true if it was closed. */
    public boolean openGroup(int groupPos) {
        // expandGroup returns false when the group is already open.
        return expandGroup(groupPos);
    }

    /** Closes a group; true if it was open. */
    public boolean closeGroup(int groupPos) {
        return collapseGroup(groupPos);
    }

    /**
     * The adapter of an {@link AnimatedExpandableListView}. A subclass gives a group's children by
     * getRealChildView/getRealChildrenCount or, the same, by
     * getAnimatedChildView/getAnimatedChildrenCount.
     */
    public static abstract class AnimatedBaseAdapter extends BaseExpandableListAdapter {

        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            return getAnimatedChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        public int getRealChildrenCount(int groupPosition) {
            return getAnimatedChildrenCount(groupPosition);
        }

        public View getAnimatedChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Reached only when a subclass overrides neither child-view method. With the default
            // count of 0 no child view is requested, so this throws only when a count is given
            // without a view.
            throw new UnsupportedOperationException("getRealChildView is not written");
        }

        public int getAnimatedChildrenCount(int groupPosition) {
            // With the default of 0, every group has no children until a subclass supplies a
            // count.
            return 0;
        }

        /**
         * final, so the list always goes through getRealChildView and a subclass cannot bypass the
         * routing.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
