/*
 * Applies the result of a like toggle to the detail screen. A like puts the current user first in
 * the like list, and an unlike drops the user's entries; the icon, count, name row and class state
 * are updated to match. Both paths broadcast the change for the list position and set the static
 * diggEnabled flag back to true.
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.task.DiggTask;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

class ClassStateDiggToggleListener implements DiggTask.Callback {
    ClassStateDiggToggleListener(ClassStateDetailActivity.StateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onDiggResult(boolean digg) {
        if (this.actionListener.activity.detailData == null) {
            // Liked before LoadDetailTask answered: start from the likes the state came with.
            this.actionListener.activity.detailData = new DiggAndReceiveItems();
            this.actionListener.activity.detailData.diggItems = this.actionListener.activity.classState.getDiggItems();
        }
        // The new entry uses the user's name in this class and the stored avatar URL, and goes at
        // index 0 so the latest liker shows first; for example, [A, B] becomes [me, A, B].
        if (digg) {
            this.actionListener.activity.classState.setIsDigg(true);

            DiggItem item = new DiggItem();
            item.userId = UserPrefs.getUserId();
            item.show_name = ClassDataManager.getClassInfo(this.actionListener.activity.classState.getClassId()).getUserName();
            item.avatar = UserPrefs.getStringPref("avatar_url");

            DiggItem[] diggItems = null;

            if ((this.actionListener.activity.detailData.diggItems == null)) {
                diggItems = new DiggItem[]{item};
            } else {
                diggItems = new DiggItem[this.actionListener.activity.detailData.diggItems.length + 1];
                diggItems[0] = item;

                System.arraycopy(this.actionListener.activity.detailData.diggItems, 0, diggItems, 1, this.actionListener.activity.detailData.diggItems.length);
            }

            this.actionListener.activity.classState.setDiggItems(diggItems);
            this.actionListener.activity.diggestIcon.setImageBitmap(ImageLoader.decodeBitmap(this.actionListener.activity.getResources(), R.drawable.icon_msg_digg));

            this.actionListener.activity.detailData.diggItems = diggItems;
            // diggCount moves by one on each toggle and is not recomputed from the array length.
            this.actionListener.activity.diggCount = this.actionListener.activity.diggCount + 1;

            this.actionListener.activity.showDiggNames(diggItems);
            this.actionListener.activity.classState.setDiggItems(diggItems);
            ActivityNavigator.showDiggOkToast(this.actionListener.context);
        } else {
            this.actionListener.activity.classState.setIsDigg(false);

            // An unlike with no known likes changes no list, icon or count, but the cancel toast
            // still shows.
            if ((this.actionListener.activity.detailData.diggItems != null) && (this.actionListener.activity.detailData.diggItems.length > 0)) {
                DiggItem[] diggItems = null;
                String userId = UserPrefs.getUserId();
                int size = 0;

                // The new array is one shorter and takes each entry whose userId differs from the
                // current user's until it is full, so [A, me, C] gives [A, C]. If the user is not
                // in the list, the last other entry is the one left out.
                diggItems = new DiggItem[this.actionListener.activity.detailData.diggItems.length - 1];

                for (int i = 0; i < this.actionListener.activity.detailData.diggItems.length; i++) {
                    if ((!this.actionListener.activity.detailData.diggItems[i].userId.equals(userId)) && (size < diggItems.length)) {
                        diggItems[size] = this.actionListener.activity.detailData.diggItems[i];
                        size++;
                    }
                }

                // A one-entry list shrinks to length 0 and is stored as null, the same value the
                // like branch treats as empty.
                if (diggItems.length == 0) {
                    diggItems = null;
                }

                this.actionListener.activity.classState.setDiggItems(diggItems);
                this.actionListener.activity.diggestIcon.setImageBitmap(ImageLoader.decodeBitmap(this.actionListener.activity.getResources(), R.drawable.icon_msg_undigg));
                this.actionListener.activity.detailData.diggItems = diggItems;
                this.actionListener.activity.diggCount = this.actionListener.activity.diggCount - 1;

                this.actionListener.activity.showDiggNames(diggItems);
            }
            ActivityNavigator.showToast(this.actionListener.context.getResources().getString(R.string.digg_cancel_success));
        }

        // This runs after either branch, so the list screen refreshes the item at this position
        // and diggEnabled is reset.
        ActivityNavigator.broadcastClassStateChange(this.actionListener.activity.position);
        ClassStateDetailActivity.diggEnabled = true;
    }

    final ClassStateDetailActivity.StateActionListener actionListener;
}
