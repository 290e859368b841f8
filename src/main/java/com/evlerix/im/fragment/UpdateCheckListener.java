/*
 * Gets the update agent's result after PersonalFragment starts a forced check. It shows the update
 * dialog or a status toast, then dismisses the progress dialog passed in at construction.
 */
package com.evlerix.im.fragment;

import android.app.Dialog;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.evlerix.im.util.ActivityNavigator;

class UpdateCheckListener implements UmengUpdateListener {

    final PersonalFragment fragment;
    final Dialog dialog;

    UpdateCheckListener(PersonalFragment instance, Dialog d) {
        fragment = instance;
        dialog = d;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(fragment.getActivity(), updateInfo);
                break;
            case 1: // has no update
                ActivityNavigator.showToast("已是最新版本");
                break;
            case 2: // none wifi
                ActivityNavigator.showToast("没有wifi连接， 只在wifi下更新");
                break;
            case 3: // time out
                ActivityNavigator.showToast("连接超时，请重试");
                break;
        }

        // The dialog is dismissed after the switch for every status, including values outside the
        // four handled cases, which show nothing.
        dialog.dismiss();

    }
}
