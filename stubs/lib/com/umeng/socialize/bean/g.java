/*
 * Stand-in for the Umeng social share SDK (obfuscated bean `g` = SHARE_MEDIA, the share platform),
 * which is not available to this build. Only what the app names is here.
 */
package com.umeng.socialize.bean;

public class g {
    public final String name;

    public g(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
