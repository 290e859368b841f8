/*
 * Removes a picture attachment from the publish screen and restores the screen's buttons. The
 * click listener and LocalImageUploadTask's failure path share the static removeAttachment, which
 * matches the attachment by the view's tag and updates PublishAllStateActivity's list and views.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.view.IMPublishImageView;

/**
 * Remove button of a local picture on the publish screen: drops its attachment (tagged by the
 * upload name) and its view, and gives the add buttons back.
 */
class LocalImageRemoveListener implements View.OnClickListener {
    final PublishAllStateActivity activity;
    final IMPublishImageView imageLayout;

    LocalImageRemoveListener(PublishAllStateActivity activity, IMPublishImageView imageLayout) {
        this.activity = activity;
        this.imageLayout = imageLayout;
    }

    @Override
    public void onClick(View v) {
        // Matches on attachmentUrl, the field that equals the view's tag once the upload has
        // succeeded.
        removeAttachment(activity, imageLayout, false);
    }

    /**
     * Removes the attachment whose attachmentUrl (or, for chat pictures, previewUrl) equals the
     * view's tag, removes the view, and redraws the buttons: voice and video come back when no
     * picture is left, the picture button whenever there is room, the tip when nothing is left.
     */
    static void removeAttachment(PublishAllStateActivity activity, View view, boolean byPreviewUrl) {
        Object tag = view.getTag();
        // Only the first match is removed; if nothing matches, the list is left unchanged but the
        // view is still removed below.
        for (int i = 0; i < activity.attachments.size(); i++) {
            AttachmentItem item = activity.attachments.get(i);
            String key = byPreviewUrl ? item.previewUrl : item.attachmentUrl;
            if (key != null && key.equals(tag)) {
                activity.attachments.remove(i);
                break;
            }
        }
        activity.imageContainer.removeView(view);
        boolean hasImages = false;
        // msg_type 1 marks a picture; voice and video are enabled again only when no such item is
        // left.
        for (AttachmentItem item : activity.attachments) {
            if (item.msg_type == 1) {
                hasImages = true;
            }
        }
        if (!hasImages) {
            activity.voiceButton.setEnabled(true);
            activity.videoButton.setEnabled(true);
        }
        // The picture button is shown again every time, whatever the number of pictures.
        activity.findViewById(com.evlerix.im.R.id.btn_publish_image).setVisibility(View.VISIBLE);
        activity.attachmentTip.setVisibility(activity.attachments.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
