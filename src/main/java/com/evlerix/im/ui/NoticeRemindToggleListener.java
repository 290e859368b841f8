/*
 * Flips the reminder switch: inverts activity.remindOn, shows the matching on or off image, then
 * saves the new value in user preferences under "is_remind_on".
 */
package com.evlerix.im.ui;

import com.evlerix.im.R;
import com.evlerix.im.util.UserPrefs;

/**
 * is_remind_on 开关的监听器
 */
class NoticeRemindToggleListener implements PersonalSettingNoticeActivity.Toggle {
    final PersonalSettingNoticeActivity activity;

    NoticeRemindToggleListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void toggle() {
        if (activity.remindOn) {
            activity.remindOn = false;
            activity.remindSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.remindOn = true;
            activity.remindSwitch.setImageResource(R.drawable.switch_on);
        }
        // The value is saved after the flip, so the stored state matches the image; e.g. turning
        // the switch on stores true.
        UserPrefs.putBooleanPref("is_remind_on", activity.remindOn);
    }
}
