/*
 * Sends the phone-number visibility setting to the server in the background. It passes the inverse
 * of the stored "user_phone_show" preference, then sends message 1 to the activity's handler.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.UserPrefs;

/**
 * 显示手机号码的后台任务
 */

class PrivacyPhoneShowTask extends BaseTask {
    final PersonalSettingPrivacyActivity activity;

    PrivacyPhoneShowTask(PersonalSettingPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        boolean isChecked = !UserPrefs.getBooleanPref("user_phone_show");

        ClassApi.setPhoneNumberShut(isChecked);
        activity.handler.sendEmptyMessage(1);
    }
}
