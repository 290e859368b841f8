/*
 * Reacts to the SMS switch on the class publish screen. Turning it on is refused and undone when
 * the activity's loaded leftCount is zero or less; otherwise the image area is hidden and
 * onSmsEnabled runs. Turning it off shows the images again and clears the SMS text.
 */
package com.evlerix.im.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.evlerix.im.R;
import com.evlerix.im.util.ActivityNavigator;

/**
 * 短信 Check change 监听器。
 */
class ClassStateCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PublishClassStateActivity activity;

    ClassStateCheckListener(PublishClassStateActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (activity.leftCount <= 0) {
                ActivityNavigator.showToast(R.string.toast_msg_no_left);
                // Unchecking here fires this listener again with isChecked false, so the else
                // branch runs and also clears smsContent.
                compoundButton.setChecked(false);
            } else {
                activity.imageContainer.setVisibility(View.INVISIBLE);
                activity.onSmsEnabled();
            }
        } else {
            activity.imageContainer.setVisibility(View.VISIBLE);
            activity.smsContent.setText("");

        }

    }
}
