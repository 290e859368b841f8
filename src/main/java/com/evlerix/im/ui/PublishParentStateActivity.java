/*
 * Runs the same publish flow as the class notice but with the parent layout and title, and with
 * the parent variants of the image remove, upload and photo-dialog listeners. It offers no SMS
 * option and does not override sendsSms.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.view.IMPublishImageView;

/**
 * A parent writes a state for one class ("IMClass", "s_type", "scope", and "users" /
 * "isSendAll" when it comes through the user picker) with images. Publishing posts
 * statuses/post (ClassApi.postStatus) without SMS.
 */
public class PublishParentStateActivity extends BasePublishStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPublishViews(R.layout.publish_parent_state, "发布动态");
    }

    @Override
    View.OnClickListener imageRemoveListener(IMPublishImageView imageView, String path) {
        return new ParentImageRemoveListener(this, imageView, path);
    }

    @Override
    IMPublishImageView.ImageUploadListener imageUploadListener(String path, IMPublishImageView imageView) {
        // Each call makes a new callback bound to this activity, the given path, the shared image
        // container and that one image view.
        return new ParentImageUploadCallback(this, path, imageContainer, imageView);
    }

    @Override
    DialogInterface.OnClickListener photoDialogListener() {
        return new ParentStateDialogListener(this);
    }
}
