/*
 * Personal settings screen that shows the user's avatar, nickname, phone and app version, and
 * sends each row's click to navigation, a confirmation dialog or the update check. Changing the
 * avatar runs as a chain. showAvatarPicker opens a choice dialog handled by PickImageListener,
 * which starts the camera or gallery. onActivityResult passes the image path to
 * compressAndUploadAvatar, which scales, saves and uploads it, and AvatarUploadCallback then
 * starts AvatarUploadTask to record the URL. Helper classes in the package read and write the
 * package-private fields activity, avatarView, avatarSize, cameraImagePath and progressDialog, so
 * these must be set before those helpers run.
 */
package com.evlerix.im.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.evlerix.im.R;
import com.evlerix.im.base.App;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.task.ProgressHost;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.DialogUtil;
import com.evlerix.im.util.UserPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Package-private so AvatarUploadCallback can show the new avatar in this view.
     */
    ImageView avatarView;

    private TextView phoneView;
    private TextView versionView;
    private TextView nameView;

    /**
     * Avatar edge in pixels, read in onCreateView; it sizes both the loaded avatar and the scaled
     * upload image.
     */
    int avatarSize;

    /**
     * Set in onAttach; the helper listeners and runnables reach the hosting activity through this
     * field to show dialogs and post to the UI thread.
     */
    BaseActivity activity;

    private PopupWindow popupWindow;

    private View rootView;

    private View noticeLayout;
    private View passwordLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of this cast, the fragment can only be attached to a BaseActivity; any other
        // activity throws ClassCastException here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personal, container, false);

        avatarSize = getResources().getDimensionPixelSize(R.dimen.size_60dp);
        avatarView = (ImageView) v.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) v.findViewById(R.id.username);
        versionView = (TextView) v.findViewById(R.id.checkVersion_text);
        phoneView = (TextView) v.findViewById(R.id.phone);

        String versionName = "";
        // If the package info cannot be found, the label shows only the V prefix with an empty
        // version.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText("当前版本 V" + versionName);

        v.findViewById(R.id.icon_right).setOnClickListener(this);
        v.findViewById(R.id.clear_cache).setOnClickListener(this);
        v.findViewById(R.id.clear_message_cache).setOnClickListener(this);

        v.findViewById(R.id.welcome).setOnClickListener(this);
        v.findViewById(R.id.feedback).setOnClickListener(this);
        v.findViewById(R.id.checkVersion).setOnClickListener(this);
        v.findViewById(R.id.receive_help).setOnClickListener(this);

        noticeLayout = v.findViewById(R.id.notice_layout);
        noticeLayout.setOnClickListener(this);
        passwordLayout = v.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        v.findViewById(R.id.privacy_layout).setOnClickListener(this);

        rootView = v;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Name, phone and avatar are read again from preferences on every resume, so values saved
        // elsewhere, such as the avatar URL stored by AvatarUploadTask, appear when the user
        // returns.
        ImageLoader.displayImage(UserPrefs.getStringPref("avatar_url") + ChatIdCodec.getSizeSuffix(avatarSize), avatarView, avatarSize, avatarSize, R.drawable.avatar_person);

        nameView.setText("你好，" + UserPrefs.getStringPref("nick_name"));
        phoneView.setText("手机：" + UserPrefs.getStringPref("user_phone"));

        // The privacy row is only ever made visible here; nothing here hides it again.
        if (App.showPrivacy) {
            rootView.findViewById(R.id.privacy_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_right:
                ActivityNavigator.openPersonalInfo(activity);
                break;
            case R.id.clear_cache:

                // The cache is cleared only through ClearCacheListener when the user confirms; the
                // cancel button has no listener.
                DialogHelper.createBuilder(activity).setMessage("确定清除缓存吗？").setPositiveButton(R.string.confirm, new ClearCacheListener(PersonalFragment.this)).setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.clear_message_cache:

                // Same confirmation pattern, but ClearMessageListener deletes chat data as well as
                // the caches.
                DialogHelper.createBuilder(activity).setMessage("确定删除所有聊天记录吗？").setPositiveButton(R.string.confirm, new ClearMessageListener(PersonalFragment.this)).setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.user_avatar:
                showAvatarPicker();
                break;
            case R.id.welcome:
                ActivityNavigator.openWebViewFull(getActivity(), "", "帮助信息", "https://help.service.example?api_version=v1", null, true, true);
                break;
            case R.id.receive_help:
                ActivityNavigator.openWebViewFull(getActivity(), "", "帮助信息", "https://help.service.example/notice", null, true, true);
                break;
            case R.id.feedback:
                ActivityNavigator.openNewFeedback(activity);
                break;
            case R.id.checkVersion:
                // The progress dialog is handed to UpdateCheckListener, which dismisses it once
                // the update agent reports back.
                Dialog dialog = activity.showProgressDialog("正在检查更新...", null);
                UmengUpdateAgent.setDefault();
                // Lets the check run on any network, not only Wi-Fi.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(PersonalFragment.this, dialog));
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            case R.id.notice_layout:
                ActivityNavigator.openPersonalSettingNotice(activity);
                break;
            case R.id.password_layout:
                DialogUtil.showPasswordDialog(activity, new PasswordChangeListener(PersonalFragment.this), true);
                break;
            case R.id.privacy_layout:
                ActivityNavigator.openPersonalSettingPrivacy(activity);
                break;
        }
    }

    public void showAvatarPicker() {
        DialogHelper.createBuilder(activity).setItems(R.array.send_image_oper, new PickImageListener(PersonalFragment.this)).create().show();
    }

    /**
     * Target path for the camera photo. PickImageListener sets it just before the camera starts,
     * and onActivityResult reads it for request code 100.
     */
    String cameraImagePath;

    // 100: photo taken with the camera, 101: image picked from the gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to cameraImagePath, so the result intent's data is not used. A
                // cancel stays silent; any other failure shows a toast.
                compressAndUploadAvatar(cameraImagePath);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(activity, "图像捕获失败", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // If the gallery URI resolves to no path, or resolving it throws, the
                        // avatar stays unchanged and no message is shown.
                        String path = DialogHelper.getPathFromUri(data.getData());
                        if (path != null) {
                            compressAndUploadAvatar(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opened by compressAndUploadAvatar and dismissed by AvatarUploadCallback on success or error,
     * or by that method's own catch block.
     */
    Dialog progressDialog;

    /**
     * Does nothing when the file does not exist. Otherwise the progress dialog stays up until the
     * upload callback, or a local exception, closes it.
     */
    public void compressAndUploadAvatar(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                progressDialog = activity.showProgressDialog("", null);
                progressDialog.setCancelable(true);

                // Scales the image so its shorter side matches avatarSize, then saves it as a JPEG
                // at quality 90.
                Bitmap bitmap = scaleBitmap(file, avatarSize, avatarSize);
                // The local file is named userId_millis.jpg, and any earlier file with that name
                // is removed first.
                String compressName = UserPrefs.getUserId() + "_" + new Date().getTime() + ".jpg";
                String compressPath = CacheManager.getImageDir() + compressName;
                File compressFile = new File(compressPath);
                if (compressFile.exists()) {
                    compressFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(compressFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Rethrowing sends both errors to the outer catch, which dismisses the
                    // progress dialog.
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

                String name = compressFile.getName();
                String suffix = "";
                // The local name always ends in .jpg, so the suffix is .jpg and the remote name
                // looks like avatar/<userId>_<millis>.jpg. The time is read again here, so its
                // millis can differ from the local name's.
                if (name.contains(".")) {
                    suffix = "." + name.substring(name.lastIndexOf(".") + 1, name.length());
                }

                String fileName = "avatar/" + UserPrefs.getUserId() + "_" + new Date().getTime() + suffix;

                // ProgressHost uploads the compressed file under the remote name, and
                // AvatarUploadCallback gets the same name to build the public URL.
                new ProgressHost(compressFile, fileName, null, new AvatarUploadCallback(this, fileName)).execute(0);
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the aspect ratio and sets the shorter side to the target. With a 60 by 60 target, a
     * 400 by 300 image gets destW = 60*400/300 = 80, so both scales are 0.2 and the result is 80
     * by 60. A 300 by 400 image likewise becomes 60 by 80. Integer division truncates the longer
     * side.
     */
    public Bitmap scaleBitmap(File originFile, int destW, int destH) {
        Bitmap bitmap = ImageLoader.decodeFile(originFile);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w >= h) {
            destW = destH * w / h;
        } else {
            destH = destW * h / w;
        }
        float widthScale = ((float) destW) / w;
        float heightScale = ((float) destH) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Sends the new avatar URL to the server in the background and, on success, stores it in
     * preferences so later resumes show it.
     */
    class AvatarUploadTask extends AsyncTask<Integer, Integer, String> {

        private String avatarUrl;

        public AvatarUploadTask(String url) {
            this.avatarUrl = url;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return uploadAvatar(params);
        }

        /**
         * Returns null when no network is available or when the request throws; otherwise returns
         * the raw response text.
         */
        protected String uploadAvatar(Integer... values) {
            String result = null;

            if (NetworkUtil.isNetworkAvailable()) {
                String url = "https://api.vip.service.example/api/1.0/user/update_avatar?api_version=v1";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("avatar_url", avatarUrl);

                try {
                    result = ApiRequester.request(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);
        }

        protected void handleUploadResult(String result) {
            // A null result is reported as no network, which also covers a request that failed
            // with an exception.
            if (result == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    ErrorCode errCode = ErrorCode.fromResponse(json);
                    if (errCode == ErrorCode.SUCCESS) {
                        // Only a success code saves the URL. Other codes show their own message,
                        // and a response that fails to parse as JSON is only logged.
                        UserPrefs.putStringPref("avatar_url", avatarUrl);
                    } else {
                        errCode.showMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
