/*
 * Stand-in for the Umeng social share SDK (obfuscated bean `m` = SocializeEntity, the shared
 * content), which is not available to this build. Only what the app names is here.
 */
package com.umeng.socialize.bean;

public class m {
    public String content;
    public String url;
}
