/*
 * Callback for a successful receipt on the detail screen: it marks the state as received, appends
 * the current user to the receive list and shows the confirmation toast.
 */
package com.evlerix.im.ui;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.task.ReceiptTask;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

class ClassStateDiggReceiveListener implements ReceiptTask.Callback {
    ClassStateDiggReceiveListener(ClassStateDetailActivity.StateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onReceived() {
        this.actionListener.activity.classState.setIsReceive(true);
        DiggItem item = new DiggItem();
        item.userId = UserPrefs.getUserId();
        // The entry's name is the user's show name in that class, looked up by the state's class
        // id.
        item.show_name = ClassDataManager.getClassInfo(this.actionListener.activity.classState.getClassId()).getShowName();

        DiggItem[] receiveDigg = this.actionListener.activity.classState.getReceiveItems();
        DiggItem[] receiveDiggNew = null;

        // A null list gives a one-item array; otherwise the list is copied into a new array one
        // longer with the new entry last, so 2 entries become 3 with this user at index 2.
        if (receiveDigg == null) {
            receiveDiggNew = new DiggItem[]{item};
        } else {
            receiveDiggNew = new DiggItem[receiveDigg.length + 1];
            System.arraycopy(receiveDigg, 0, receiveDiggNew, 0, receiveDigg.length);
            receiveDiggNew[receiveDiggNew.length - 1] = item;
        }

        this.actionListener.activity.classState.setReceiveItems(receiveDiggNew);
        ActivityNavigator.showDiggOkToast(this.actionListener.context);
    }

    final ClassStateDetailActivity.StateActionListener actionListener;
}
