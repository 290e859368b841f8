package com.evlerix.im.ui;

import com.evlerix.im.manager.MessageStore;

/**
 * Thread that chooses which view the main activity shows.
 */
class MainStartupThread extends Thread {
    final MainActivity activity;

    MainStartupThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If there are unread messages, show them, otherwise show the empty view.
        if (MessageStore.getUnreadCount() > 0) {
            activity.showMessages();
        } else {
            activity.showEmpty();
        }
    }
}
