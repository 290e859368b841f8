/*
 * Sends a batch invite for a class room in the background behind a progress dialog that the user
 * can cancel. It then shows either a success dialog naming the class and the invitees, or the
 * message of the error code. The activity and the dialog are held weakly, and the result is
 * dropped if either has gone. The class is read during the background step only to name it in the
 * success text.
 */
package com.evlerix.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.DialogUtil;

import java.lang.ref.WeakReference;

public class InviteContactsTask extends AsyncTask<String, Void, ErrorCode> {
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<Dialog> dialogRef = null;
    private String classId;
    private String roomId;
    private String inviteeNames; // 所邀请的联系人的姓名和电话
    private IMClass imClass;

    public InviteContactsTask(BaseActivity activity, String classId, String roomId, String inviteeNames) {
        activityRef = new WeakReference<BaseActivity>(activity);
        this.classId = classId;
        this.roomId = roomId;
        this.inviteeNames = inviteeNames;
    }

    @Override
    protected ErrorCode doInBackground(String... params) {
        // Loaded before the invite so the result step can name the class; a null class gives an
        // empty name in the text.
        imClass = ClassDataManager.getIMClass(classId);
        return ClassApi.batchInvite(classId, roomId);
    }

    @Override
    protected void onPreExecute() {
        // 此时activity可能已经被销毁，需要用弱引用去除null
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            // Cancelling this dialog cancels the task through InviteCancelListener, so the result
            // step does not run.
            Dialog dialog = activity.showProgressDialog("添加中...", new InviteCancelListener(this));
            // If the activity is already gone no dialog is made, and dialogRef keeps its initial
            // null.
            dialogRef = new WeakReference<Dialog>(dialog);
        }
    }

    @Override
    protected void onPostExecute(ErrorCode errorCode) {
        showInviteResult(errorCode);
    }

    protected void showInviteResult(ErrorCode errorCode) {
        BaseActivity activity = activityRef.get();
        Dialog dialog = dialogRef.get();

        if (activity == null || dialog == null) {
            return;
        }

        activity.dismissDialog(dialog);

        if (errorCode == ErrorCode.SUCCESS) {
            String title = "邀请联系人成功";
            // The first placeholder takes the class display name and the second takes the invitee
            // text on its own line.
            String content = String.format("您已成功邀请以下联系人加入%s：\n %s\n已发送邀请短信，请耐心等待对方加入班级", (imClass != null) ? imClass.getDisplayName() : "", inviteeNames);
            DialogUtil.showDialog(activity, title, content, "确定", new InviteConfirmListener(this, activity), null, null, null, null);
        } else {
            // Any non-success code only shows its own message; the activity stays open.
            errorCode.showMessage();
        }
    }
}
