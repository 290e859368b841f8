/*
 * Reports the result of a social share with a toast: status code 200 shows the success text, and
 * any other code shows the failure text. onStart does nothing.
 */
package com.evlerix.im.ui;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.evlerix.im.util.ActivityNavigator;

class ShareListener implements SocializeListeners.SnsPostListener {
    private final AddContactsActivity activity;

    ShareListener(AddContactsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity postData) {
        if (stCode == 200) {
            ActivityNavigator.showToast("分享成功");
        } else {
            ActivityNavigator.showToast("分享失败");
        }
    }
}
