/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which is not available to this
 * build. Only the listener the app implements is here.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** Share post listener: onStart(), then onComplete(platform, stCode, entity) (200 = success). */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
