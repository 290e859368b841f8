/*
 * When a tag is tapped, opens the user picker for publishing. It passes the selected classes, the
 * users already chosen, and the tag view's tag, which must be a String.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.TextView;

import com.evlerix.im.util.ActivityNavigator;

/**
 * 标签点击的监听器
 */
class PublishStateTagClickListener implements View.OnClickListener {
    final PublishAllStateActivity activity;
    final TextView tagView;

    PublishStateTagClickListener(PublishAllStateActivity activity, TextView tagView) {
        this.activity = activity;
        this.tagView = tagView;
    }

    @Override
    public void onClick(View v) {
        String showName = (String) tagView.getTag();
        ActivityNavigator
                .openPublishStatePickUsers(activity, activity.selectedClasses,
                        activity.selectedUserMap, showName);

    }
}
