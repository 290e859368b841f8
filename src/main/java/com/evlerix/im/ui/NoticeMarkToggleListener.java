/*
 * Flips the mark notice switch: inverts activity.markOn, shows the matching on or off image, then
 * saves the new value in user preferences under "is_mark_on".
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;
import com.evlerix.im.util.UserPrefs;

/**
 * is_mark_on 开关的监听器
 */
class NoticeMarkToggleListener implements PersonalSettingNoticeActivity.Toggle {
    final PersonalSettingNoticeActivity activity;

    NoticeMarkToggleListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void toggle() {
        if (activity.markOn) {
            activity.markOn = false;
            activity.markSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.markOn = true;
            activity.markSwitch.setImageResource(R.drawable.switch_on);
        }
        // The value is saved after the flip, so the stored state matches the image; e.g. turning
        // the switch off stores false.
        UserPrefs.putBooleanPref("is_mark_on", activity.markOn);
    }
}
