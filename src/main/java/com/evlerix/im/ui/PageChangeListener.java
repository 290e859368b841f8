/*
 * Checks the radio button that matches the page selected on ReceiveDetailActivity's pager.
 */
package com.evlerix.im.ui;

import android.support.v4.view.ViewPager;

/**
 * Keeps the two radio buttons of the receipt screen in step with the page shown: page 0 is
 * 已收到, page 1 is 未收到.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ReceiveDetailActivity activity;

    PageChangeListener(ReceiveDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0 checks unreceivedRadio.
        if (position == 0) {
            activity.receivedRadio.setChecked(true);
        } else {
            activity.unreceivedRadio.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
