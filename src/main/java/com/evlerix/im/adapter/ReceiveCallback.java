/*
 * Completion callback of ReceiptTask. It updates the tapped state in place by appending the
 * current user to its receipt array and bumping its count, then shows a toast and redraws the
 * lists through DiggCallback.
 */
package com.evlerix.im.adapter;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.task.ReceiptTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Receipt confirmed from the class-state list: marks the state received, adds the current user to
 * its receipts and redraws the lists.
 */
class ReceiveCallback implements ReceiptTask.Callback {
    final ClassStateAdapter.ActionClickListener listener;

    ReceiveCallback(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceived() {
        // This is the same object the clicked row shows, so the changes below appear in that row
        // after the redraw.
        ClassState state = listener.state;
        state.setIsReceive(true);
        DiggItem item = new DiggItem();
        item.userId = UserPrefs.getUserId();
        IMClass cls = ClassDataManager.getClassById(state.getClassId());
        // The shown name is the user's name in this class plus its tags when the class is known
        // locally, and otherwise the global nickname.
        item.show_name = cls == null ? UserPrefs.getNickName() : cls.getUserName() + cls.getTags();
        DiggItem[] old = state.getReceiveItems();
        // Arrays are fixed in size, so a new one, one slot longer, is built. For example, 2 old
        // receipts give 3 slots with the current user last, and no old array gives 1 slot.
        DiggItem[] items = new DiggItem[old == null ? 1 : old.length + 1];
        if (old != null) {
            System.arraycopy(old, 0, items, 0, old.length);
        }
        items[items.length - 1] = item;
        state.setReceiveItems(items);
        // The count is kept separately from the array and is raised by exactly one here.
        state.setReceiveCount(state.getReceiveCount() + 1);
        ActivityNavigator.showDiggOkToast(listener.activity);
        DiggCallback.refreshLists(listener.activity);
    }
}
