/*
 * Stores the given activity in a static field shared by every instance, so all instances see the
 * screen of the most recently constructed one, and reads the current user id once at construction.
 */
package com.evlerix.im.adapter;

import android.app.Activity;

import com.evlerix.im.util.UserPrefs;

/**
 * The screen and the current user a room's member rows ({@link RoomContext}) are shown for.
 */
class ChatAdapter {
    /**
     * The screen whose main thread the role updates of the rows run on.
     */
    static Activity activity;

    final String userId;

    ChatAdapter(Activity activity) {
        ChatAdapter.activity = activity;
        this.userId = UserPrefs.getUserId();
    }
}
