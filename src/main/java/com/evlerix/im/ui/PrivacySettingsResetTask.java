/*
 * Calls ClassApi.isPhoneNumberShut in the background and discards its return value, then sends
 * message 1 to the activity's handler.
 */
package com.evlerix.im.ui;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;

/**
 * 读取隐私设置的后台任务
 */

class PrivacySettingsResetTask extends BaseTask {
    final PersonalSettingPrivacyActivity activity;

    PrivacySettingsResetTask(PersonalSettingPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void runTask() {
        ClassApi.isPhoneNumberShut();
        activity.handler.sendEmptyMessage(1);
    }
}
