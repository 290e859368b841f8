package com.evlerix.im.pageindicator;

/**
 * A pager adapter that also tells a page indicator what to draw: one icon per indicated page.
 */
public interface IndicatorPagerAdapter {
    /**
     * The drawable (usually a state selector, selected = current page) shown for the page.
     */
    int getIconResId(int index);

    /**
     * How many pages the indicator shows.
     */
    int getIndicatorCount();
}
