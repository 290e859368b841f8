/*
 * Prepares and uploads one picked picture off the UI thread: the cache copy and thumbnail decode
 * run on the calling thread, then the thumbnail, the upload start and its results are handled on
 * the UI thread. The attachment item is shared with PublishAllStateActivity's list, so success
 * updates the listed item in place and failure removes it through LocalImageRemoveListener.
 */
package com.evlerix.im.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.view.IMPublishImageView;

/**
 * Runs on the task executor for one picked picture: makes the bounded cache copy of it, shows
 * the thumbnail and uploads the copy. Success marks the attachment uploaded under the media id;
 * failure drops the picture again.
 */
class LocalImageUploadTask implements Runnable {
    final PublishAllStateActivity activity;
    final String path;
    final AttachmentItem item;
    final IMPublishImageView imageLayout;
    final ImageView imageView;

    LocalImageUploadTask(PublishAllStateActivity activity, String path, AttachmentItem item,
            IMPublishImageView imageLayout, ImageView imageView) {
        this.activity = activity;
        this.path = path;
        this.item = item;
        this.imageLayout = imageLayout;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        activity.compressAttachment(item);
        // Decodes item.filePath after compressAttachment has run, passing imageSize squared (an
        // imageSize of 120 gives 14400).
        final Bitmap thumb = ImageLoader.decodeFile(item.filePath, activity.imageSize * activity.imageSize);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null decode leaves the image view as it is; the upload still starts.
                if (thumb != null) {
                    imageView.setImageBitmap(thumb);
                }
                imageLayout.startUpload(item.filePath, new IMPublishImageView.ImageUploadListener() {
                    @Override
                    public void onUploadSuccess(String mediaId) {
                        // attachmentUrl now equals the tag set below, so a later removal by
                        // attachmentUrl finds this item.
                        item.attachmentUrl = mediaId;
                        item.previewUrl = "http://img.cdn.example/" + mediaId;
                        item.isUploadSuccess = true;
                        // The view is tagged with the upload name, which now is the media id.
                        imageLayout.setTag(mediaId);
                    }

                    @Override
                    public void onUploadFailed() {
                        ActivityNavigator.showToast("上传失败请重新上传");
                        // Matches by attachmentUrl, so the item is dropped only if that already
                        // equals the view's tag; the view is removed either way.
                        LocalImageRemoveListener.removeAttachment(activity, imageLayout, false);
                    }
                });
            }
        });
    }
}
