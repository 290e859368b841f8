/*
 * An AnimatedExpandableListView for nesting. It ignores the height offered by its parent and asks
 * to be measured with an effectively unlimited AT_MOST height, so it lays out every row. The two
 * *WithAnimation methods only call the plain expand and collapse. The nested adapter redeclares
 * AnimatedBaseAdapter's child methods as abstract, so a subclass must write them.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An expandable list that sits inside another list's row: it measures itself as tall as all its
 * rows, so the outer list scrolls it. Groups open and close at once (the *WithAnimation calls do
 * the same as expandGroup/collapseGroup).
 */
public class AnimatedExpandableHasMeasureListView extends AnimatedExpandableListView {

    public AnimatedExpandableHasMeasureListView(Context context) {
        super(context);
    }

    public AnimatedExpandableHasMeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableHasMeasureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so a size must fit in the remaining 30.
        // Integer.MAX_VALUE >> 2 is the largest such size, and AT_MOST lets the list take the full
        // height of its rows up to it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    /**
     * The adapter of an {@link AnimatedExpandableHasMeasureListView}: a subclass gives a group's
     * children by getRealChildView/getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends AnimatedBaseAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        /**
         * Because both methods are abstract again here, the list's child requests reach the
         * subclass's own getReal* methods. The getAnimated* fallbacks are not reached through
         * getChildView.
         */
        public abstract int getRealChildrenCount(int groupPosition);
    }
}
