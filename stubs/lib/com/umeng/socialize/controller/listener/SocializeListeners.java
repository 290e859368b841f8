/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which is not available to this
 * build. Only the listener the app implements is here, under the SDK's obfuscated member names.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.g;
import com.umeng.socialize.bean.m;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** Share post listener: a() = onStart(), a(platform, stCode, entity) = onComplete (200 = success). */
    public interface SnsPostListener {
        void a();

        void a(g platform, int stCode, m entity);
    }
}
