/*
 * Remove-button handler for a picture already on the server in PublishAllStateActivity. It
 * delegates to LocalImageRemoveListener.removeAttachment with the flag set to true.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.view.IMPublishImageView;

/**
 * Remove button of a chat picture (already on the server) on the publish screen; the view is
 * tagged with the picture's url.
 */
class ChatImageRemoveListener implements View.OnClickListener {
    final PublishAllStateActivity activity;
    final IMPublishImageView imageLayout;

    ChatImageRemoveListener(PublishAllStateActivity activity, IMPublishImageView imageLayout) {
        this.activity = activity;
        this.imageLayout = imageLayout;
    }

    @Override
    public void onClick(View v) {
        LocalImageRemoveListener.removeAttachment(activity, imageLayout, true);
    }
}
