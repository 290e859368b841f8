/*
 * Sets up the shared publish screen with the class-notice layout and title. It supplies the
 * class-notice variants of the image remove, upload and photo-dialog listeners through the base
 * hooks. Besides text and images it offers an SMS option, and the checkbox state is what sendsSms
 * reports.
 */
package com.evlerix.im.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.view.IMPublishImageView;

/**
 * A teacher writes a class notice for one class ("IMClass", "s_type", "scope", "users",
 * "isSendAll") with images, and may also send the text by SMS within the class's quota
 * (LeftCountLoadTask). Publishing posts statuses/post (ClassApi.postStatus).
 */
public class PublishClassStateActivity extends BasePublishStateActivity {
    int leftCount;
    TextView leftCountText;
    TextView smsContent;
    CheckBox smsCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPublishViews(R.layout.publish_class_state, "发布通知");
        smsContent = (TextView) findViewById(R.id.sms_content);
        leftCountText = (TextView) findViewById(R.id.left_count);
        smsCheck = (CheckBox) findViewById(R.id.sms_check);
        smsCheck.setOnCheckedChangeListener(new ClassStateCheckListener(this));
        // The SMS quota is only fetched when the base has a class to ask about.
        if (imClass != null) {
            new LeftCountLoadTask(this).start();
        }
    }

    /** SMS is on: images are hidden and the text that goes by SMS is shown. */
    void onSmsEnabled() {
        // Copies the text as it is at this moment; this method does not mirror later edits into
        // the SMS preview.
        smsContent.setText(contentEdit.getText().toString());
    }

    @Override
    boolean sendsSms() {
        // True only while the box is checked, so the send choice follows the checkbox at the
        // moment it is asked.
        return smsCheck.isChecked();
    }

    @Override
    View.OnClickListener imageRemoveListener(IMPublishImageView imageView, String path) {
        return new ClassImageRemoveListener(this, imageView, path);
    }

    @Override
    IMPublishImageView.ImageUploadListener imageUploadListener(String path, IMPublishImageView imageView) {
        return new ClassImageUploadCallback(this, path, imageContainer, imageView);
    }

    @Override
    DialogInterface.OnClickListener photoDialogListener() {
        return new ClassStateDialogListener(this);
    }
}
