/*
 * The runnable is posted with a delay, so the fragment may be gone by the time it runs. Both
 * checks make it do nothing then, or when offline, which leaves the cached feed as shown.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.sdk.util.NetworkUtil;

/**
 * Runs shortly after the cached feed is shown: pulls the fresh states from the server through the
 * list's refresh, while the fragment is still attached and the network is up.
 */
class FirstLoadRunnable implements Runnable {

    final ClassStateFragment fragment;

    FirstLoadRunnable(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && NetworkUtil.isNetworkAvailable()) {
            fragment.refreshListView.setRefreshing();
        }
    }
}
