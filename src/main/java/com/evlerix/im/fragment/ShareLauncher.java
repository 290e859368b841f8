/*
 * Owns one card adapter at a time. createAdapter builds it with this object as the callback, and
 * later mode changes redraw that adapter. With a null share item the cards just open chats. With
 * an item, shareToRoom sends it into the chosen room and closes the picking screen.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.Contacts;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Drives a class card list (ContactsAdapter) opened to launch chats, or to pass on a shared item:
 * keeps the teacher's personal-mode switch of the card and sends the item into the class room.
 */
public class ShareLauncher {

    final BaseActivity activity;
    final ShareItem shareItem;
    ContactsAdapter adapter;
    /**
     * The mode starts off. Setting it before createAdapter only stores the value, because there is
     * no adapter yet to redraw.
     */
    boolean personalMode = false;

    public ShareLauncher(BaseActivity activity, ShareItem shareItem) {
        this.activity = activity;
        this.shareItem = shareItem;
    }

    /**
     * The card list of one class, with this launcher as its callback.
     */
    public ContactsAdapter createAdapter(Contacts contacts, IMClass classInfo) {
        adapter = new ContactsAdapter(activity, this, contacts, classInfo, false, shareItem);
        return adapter;
    }

    public boolean isPersonalMode() {
        return personalMode;
    }

    /**
     * True from a tap on the teacher's avatar, false from a tap on the personal background; the
     * card is redrawn when the mode changes.
     */
    public void setPersonalMode(boolean personal) {
        // Setting the current value again does nothing, so repeated taps on the same target cause
        // no redraw.
        if (personalMode != personal) {
            personalMode = personal;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the class room's chat with the item to send, and closes the picking screen.
     */
    public static void shareToRoom(BaseActivity activity, ShareItem shareItem, ChatRoom room) {
        // Without a room, a toast is shown and the activity is not finished.
        if (room == null) {
            ActivityNavigator.showToast("班级群聊不存在");
            return;
        }
        ActivityNavigator.shareToRoomChat(activity, room, shareItem);
        activity.finish();
    }
}
