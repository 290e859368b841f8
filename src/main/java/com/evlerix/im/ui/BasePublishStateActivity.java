/*
 * Shared machinery for the one-class publish screens. setupPublishViews reads the extras and wires
 * the title bar, text field and add-image button. Camera and picker results go through addImage,
 * which shows each image and starts its upload. publish posts the text and the finished media ids
 * in the background. publish refuses while uploadingPaths is non-empty, so the upload and remove
 * listeners a subclass supplies must take paths out of it. setupPublishViews must run before
 * anything else touches the views.
 */
package com.evlerix.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.view.IMPublishImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the two one-class publish screens share (PublishClassStateActivity for a teacher's
 * notice, PublishParentStateActivity for a parent's state): the extras ("IMClass", "s_type",
 * "scope", "users", "isSendAll"), text, images taken or picked and uploaded as they come, and
 * publishing through statuses/post (ClassApi.postStatus). Each screen gives its layout and the
 * listener files that belong to it.
 */
abstract class BasePublishStateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult reads a camera photo only under REQUEST_CAMERA and picked paths only under
     * REQUEST_PICK.
     */
    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_PICK = 107;

    IMClass imClass;
    int sType;
    int scope;
    boolean isSendAll;
    ArrayList<User> atUsers;
    EditText contentEdit;
    ViewGroup imageContainer;
    /**
     * Server ids of finished uploads, posted with the text; this list plus uploadingPaths is the
     * image count checked against PicturePickActivity.MAX_COUNT.
     */
    final List<String> mediaIds = new ArrayList<String>();
    /**
     * Local paths whose upload has not finished; publish shows a wait toast while any remain.
     */
    final List<String> uploadingPaths = new ArrayList<String>();
    /**
     * Target of the last capture request; onActivityResult reads the photo from this file, not
     * from the returned intent.
     */
    private File cameraFile;

    abstract View.OnClickListener imageRemoveListener(IMPublishImageView imageView, String path);

    abstract IMPublishImageView.ImageUploadListener imageUploadListener(String path, IMPublishImageView imageView);

    abstract DialogInterface.OnClickListener photoDialogListener();

    /**
     * Passed to postStatus as the SMS flag; false unless a subclass overrides it.
     */
    boolean sendsSms() {
        return false;
    }

    /** Sets the layout and reads the extras and the views both screens have. */
    @SuppressWarnings("unchecked")
    void setupPublishViews(int layout, String defaultTitle) {
        setContentView(layout);
        Intent intent = getIntent();
        imClass = (IMClass) intent.getSerializableExtra("IMClass");
        // Missing int extras default to 0 and isSendAll to false; atUsers stays null when no users
        // were passed.
        sType = intent.getIntExtra("s_type", 0);
        scope = intent.getIntExtra("scope", 0);
        isSendAll = intent.getBooleanExtra("isSendAll", false);
        atUsers = (ArrayList<User>) intent.getSerializableExtra("users");
        ((TextView) findViewById(R.id.title)).setText(imClass != null ? imClass.getClassName() : defaultTitle);
        findViewById(R.id.back_layout).setOnClickListener(this);
        Button publish = (Button) findViewById(R.id.btn_right);
        publish.setText("发布");
        publish.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_editText);
        imageContainer = (ViewGroup) findViewById(R.id.image_container);
        findViewById(R.id.btn_publish_image).setOnClickListener(this);
    }

    void takePhoto() {
        // Uses the external cache when there is one, otherwise the internal cache, because
        // getExternalCacheDir returns null when external storage is unavailable.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The timestamp in the name keeps successive photos from overwriting each other.
        cameraFile = new File(dir, "state_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // startActivityForResult throws when no app handles the capture intent; that ends in a
        // toast instead of a crash.
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            ActivityNavigator.showToast("无法打开相机");
        }
    }

    void pickFromGallery() {
        // Passes how many images are already in use, uploaded plus uploading: 3 uploaded and 1
        // uploading gives 4.
        ActivityNavigator.openPicturePick(this, mediaIds.size() + uploadingPaths.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing. A capture is added only if the file it was
        // asked to write exists.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            addImage(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PICK && data != null) {
            // The picker returns its choices as a path array under EXTRA_PATHS; each path is added
            // in array order.
            String[] paths = data.getStringArrayExtra(PicturePickActivity.EXTRA_PATHS);
            if (paths != null) {
                for (String path : paths) {
                    addImage(path);
                }
            }
        }
    }

    void addImage(String path) {
        // Inflated with the container only so the layout params resolve, and not attached; addView
        // below inserts it.
        IMPublishImageView imageView = (IMPublishImageView) LayoutInflater.from(this)
                .inflate(R.layout.im_publish_image_layout, imageContainer, false);
        ImageLoader.displayLocalImage(Uri.fromFile(new File(path)), (ImageView) imageView.findViewById(R.id.image),
                100, 100, R.drawable.icon_default_img);
        imageView.findViewById(R.id.remove).setOnClickListener(imageRemoveListener(imageView, path));
        int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
        // Index childCount - 1 puts each new image just before the container's last child, so that
        // child stays last: with 2 children the image goes to index 1.
        imageContainer.addView(imageView, imageContainer.getChildCount() - 1, new LinearLayout.LayoutParams(size, size));
        uploadingPaths.add(path);
        // The add button is hidden once uploaded plus uploading reaches MAX_COUNT.
        if (mediaIds.size() + uploadingPaths.size() >= PicturePickActivity.MAX_COUNT) {
            findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
        }
        // The path is already in uploadingPaths when the upload starts, so a listener that
        // completes at once still finds it there.
        imageView.startUpload(path, imageUploadListener(path, imageView));
    }

    void publish() {
        // Trimmed first, so text made only of spaces counts as empty.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ActivityNavigator.showToast("请输入内容");
            return;
        }
        if (!uploadingPaths.isEmpty()) {
            ActivityNavigator.showToast("图片正在上传，请稍候");
            return;
        }
        // sendsSms is read on the UI thread before the task starts, so the background call gets a
        // fixed value.
        final boolean sendSms = sendsSms();
        final Dialog dialog = showProgressDialog("正在发布...", null);
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A copy of mediaIds is posted, so the UI changing the list cannot alter it
                    // mid-request.
                    return ClassApi.postStatus(imClass.getClassId(), sType, scope, content,
                            new ArrayList<String>(mediaIds), atUsers, sendSms, isSendAll);
                } catch (Exception e) {
                    // Any exception becomes a null result; its message, when present, replaces the
                    // generic failure toast.
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String msgId) {
                dismissDialog(dialog);
                // A non-null message id means success. The publish-finish broadcast is sent and
                // this screen closes. On failure the screen stays open with its text and images,
                // so the user can retry.
                if (msgId != null) {
                    ActivityNavigator.showToast("发布成功");
                    ActivityNavigator.broadcastPublishActivityFinish();
                    finish();
                } else {
                    ActivityNavigator.showToast(TextUtils.isEmpty(error) ? "发布失败，请重试" : error);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                publish();
                break;
            case R.id.btn_publish_image:
                // Item 0 is take photo and item 1 is pick from the gallery; the subclass listener
                // receives that index.
                new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
                        photoDialogListener()).create().show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The custom transition is applied right after finish so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
