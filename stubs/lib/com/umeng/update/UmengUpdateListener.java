/*
 * Stand-in for the Umeng auto-update SDK (com.umeng.update), which is not available to this build.
 * Only the members the app calls are here.
 */
package com.umeng.update;

/**
 * Receives the result of an update check: status 0 = update, 1 = no update, 2 = no wifi,
 * 3 = time out.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
