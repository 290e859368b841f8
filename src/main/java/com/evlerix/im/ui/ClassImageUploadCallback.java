package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.view.IMPublishImageView;

/**
 * 图片上传回调
 * 增加成功上传的 mediaId 到内部数组
 */
class ClassImageUploadCallback implements IMPublishImageView.ImageUploadListener {
    private final String path;
    private final View container;
    private final IMPublishImageView imageView;

    private final PublishClassStateActivity activity;

    ClassImageUploadCallback(PublishClassStateActivity activity, String path, View container, IMPublishImageView imageView) {

        this.activity = activity;
        this.path = path;
        this.container = container;
        this.imageView = imageView;
    }

    @Override
    public void onUploadSuccess(String mediaId) {
        // The path leaves uploadingPaths on both outcomes, so it no longer counts as pending; a
        // picture removed while it uploaded has left it already and its id is not kept.
        if (activity.uploadingPaths.remove(path)) {
            activity.mediaIds.add(mediaId);
        }
        // The container is made visible only here, after the id has been stored.
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadFailed() {
        // No mediaId exists on failure, so only the path and the view are dropped.
        activity.uploadingPaths.remove(path);
        ActivityNavigator.showToast("上传失败请重新上传");
        activity.uploadingPaths.remove(path);
        // removeViewInLayout does not relayout by itself; requestLayout and invalidate follow.
        activity.imageContainer.removeViewInLayout(imageView);
        activity.imageContainer.requestLayout();
        activity.imageContainer.invalidate();
        // The add button comes back so the image can be picked again.
        activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
    }
}
