/*
 * Runs when a DiggTask reports the result for the state held by the ActionClickListener. It
 * re-enables the static clickEnabled flag, sets the state's liked flag and replaces its like
 * array: a like appends an entry for the current user, and an unlike drops every entry with that
 * user's id. It then walks the activity's whole view tree and calls notifyDataSetChanged on every
 * ClassStateAdapter it finds.
 */
package com.evlerix.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.task.DiggTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Result of a like tap in the class-state list: unlocks the like buttons, adds or removes the
 * current user's like on the state and redraws the lists that show it.
 */
class DiggCallback implements DiggTask.Callback {
    final ClassStateAdapter.ActionClickListener listener;

    DiggCallback(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDiggResult(boolean digg) {
        ClassStateAdapter.clickEnabled = true;
        ClassState state = listener.state;
        state.setIsDigg(digg);
        String userId = UserPrefs.getUserId();
        DiggItem[] old = state.getDiggItems();
        if (digg) {
            DiggItem item = new DiggItem();
            item.userId = userId;
            IMClass cls = ClassDataManager.getClassById(state.getClassId());
            // The entry's name is the user's name in the state's class followed by the class tags,
            // or the nickname when ClassDataManager does not know the class.
            item.show_name = cls == null ? UserPrefs.getNickName() : cls.getUserName() + cls.getTags();
            item.avatar = UserPrefs.getStringPref("avatar_url");
            DiggItem[] items = new DiggItem[old == null ? 1 : old.length + 1];
            if (old != null) {
                System.arraycopy(old, 0, items, 0, old.length);
            }
            items[items.length - 1] = item;
            state.setDiggItems(items);
            ActivityNavigator.showDiggOkToast(listener.activity);
        } else {
            if (old != null) {
                // Kept entries are packed into a scratch array: with 3 likes of which 1 is the
                // user's, kept ends at 2 and the result has 2 elements; null entries are dropped
                // too.
                int kept = 0;
                DiggItem[] items = new DiggItem[old.length];
                for (DiggItem item : old) {
                    if (item != null && !userId.equals(item.userId)) {
                        items[kept++] = item;
                    }
                }
                DiggItem[] result = null;
                // With nothing left the likes become null rather than an empty array.
                if (kept > 0) {
                    result = new DiggItem[kept];
                    System.arraycopy(items, 0, result, 0, kept);
                }
                state.setDiggItems(result);
            }
            ActivityNavigator.showToast(listener.activity.getString(R.string.digg_cancel_success));
        }
        refreshLists(listener.activity);
    }

    /**
     * Redraws every list of the screen that shows class states.
     */
    static void refreshLists(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            refresh(activity.getWindow().getDecorView());
        }
    }

    private static void refresh(View view) {
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are
            // added, so it is unwrapped before the type check.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof ClassStateAdapter) {
                ((ClassStateAdapter) adapter).notifyDataSetChanged();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refresh(group.getChildAt(i));
            }
        }
    }
}
