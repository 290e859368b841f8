/*
 * Keeps the shared static selection list in step with the grid's checkboxes. A newly checked
 * picture is added unless the limit has been reached; in that case it is unchecked again and a
 * toast explains why. An unchecked picture is removed. The count display is refreshed after every
 * change.
 */
package com.evlerix.im.ui;

import com.evlerix.im.adapter.PictureGridAdapter;
import com.evlerix.im.model.PictureItem;
import com.evlerix.im.util.ActivityNavigator;

/**
 * 照片选择监听器
 */
class PictureSelectListener implements PictureGridAdapter.OnPictureSelectListener {
    final PicturePickActivity activity;

    PictureSelectListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureSelect(PictureItem item, int pos) {
        if (item.isSelected()) {
            // The limit is checked before adding, so with maxCount 9 and nine pictures chosen, the
            // tenth is refused.
            if (PicturePickActivity.selectedPictures.size() >= activity.maxCount) {
                item.setSelected(false);
                if (activity.adapter != null) {
                    activity.adapter.refreshItem(pos);
                    ActivityNavigator.showToast("你最多只能选择" + activity.maxCount + "张图");
                }
            } else {
                PicturePickActivity.selectedPictures.add(item);
            }
        } else {
            PicturePickActivity.selectedPictures.remove(item);
        }
        activity.updateSelectedCount();
    }
}
