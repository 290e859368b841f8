/*
 * Stand-in for the Umeng social share SDK's SHARE_MEDIA (the share platform), which is not
 * available to this build. Only what the app names is here.
 */
package com.umeng.socialize.bean;

/**
 * Here this is a class that can be built from any name. Umeng's SHARE_MEDIA is an enum of fixed
 * platforms.
 */
public class SHARE_MEDIA {
    public final String name;

    public SHARE_MEDIA(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
