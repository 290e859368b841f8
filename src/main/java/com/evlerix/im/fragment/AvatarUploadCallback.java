/*
 * Handles the result of uploading a compressed avatar image. On success it shows the new image
 * from its public URL and starts AvatarUploadTask to record that URL on the account. On success or
 * error it dismisses the progress dialog that PersonalFragment.compressAndUploadAvatar opened.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.task.UploadCallback;

import org.json.JSONObject;

/**
 * Upload result for a new avatar. fileName is the remote file name, not a local path.
 */
class AvatarUploadCallback implements UploadCallback {
    final PersonalFragment fragment;
    final String fileName;

    AvatarUploadCallback(PersonalFragment instance, String fileName) {
        fragment = instance;
        this.fileName = fileName;
    }

    @Override
    public void onSuccess(JSONObject result) {
        String name = result.optString("name", "");
        // The public URL is built from the remote file name given at construction, not from the
        // upload response.
        String url = "http://img.service.example/" + fileName;
        ImageLoader.displayImage(url + ChatIdCodec.getSizeSuffix(fragment.avatarSize),
                fragment.avatarView, fragment.avatarSize, fragment.avatarSize, R.drawable.avatar_person);
        fragment.new AvatarUploadTask(url).execute(0);
        fragment.progressDialog.dismiss();
    }

    @Override
    public void onProgress(String uuid, double progress) {

    }

    @Override
    public void onError(Exception e) {
        fragment.progressDialog.dismiss();
        e.printStackTrace();
    }

}
