/*
 * Stand-in for the Umeng social share SDK's SocializeEntity (the shared content), which is not
 * available to this build. Only what the app names is here.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public String content;
    public String url;
}
