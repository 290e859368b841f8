/*
 * Click handler that undoes one picked picture on the class publish screen. It drops the picture's
 * media id and its pending path from the activity's shared collections, takes the picture's view
 * out of the image container, and shows the add-picture button again.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.view.IMPublishImageView;

/**
 * 删除上传的图片
 */
class ClassImageRemoveListener implements View.OnClickListener {

    private final IMPublishImageView imageView;
    private final String path;
    private final PublishClassStateActivity activity;

    ClassImageRemoveListener(PublishClassStateActivity activity, IMPublishImageView imageView, String path) {

        this.activity = activity;
        this.imageView = imageView;
        this.path =path;
    }

    @Override
    public void onClick(View view) {
        activity.mediaIds.remove(imageView.mediaId);
        activity.uploadingPaths.remove(path);
        // removeViewInLayout does not request a layout or redraw by itself, so the two calls after
        // it are what make the container redraw without the view.
        activity.imageContainer.removeViewInLayout(imageView);
        activity.imageContainer.requestLayout();
        activity.imageContainer.invalidate();
        activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
    }
}
