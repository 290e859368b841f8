/*
 * Flips the job notice switch: inverts activity.jobOn, shows the matching on or off image, then
 * saves the new value in user preferences under "is_job_on".
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;
import com.evlerix.im.util.UserPrefs;

/**
 * is_job_on 开关的监听器
 */
class NoticeJobToggleListener implements PersonalSettingNoticeActivity.Toggle {
    final PersonalSettingNoticeActivity activity;

    NoticeJobToggleListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void toggle() {
        if (activity.jobOn) {
            activity.jobOn = false;
            activity.jobSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.jobOn = true;
            activity.jobSwitch.setImageResource(R.drawable.switch_on);
        }
        // The value is saved after the flip, so the stored state matches the image; e.g. turning
        // the switch on stores true.
        UserPrefs.putBooleanPref("is_job_on", activity.jobOn);
    }
}
