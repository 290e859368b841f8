/*
 * Stand-in for the Umeng auto-update SDK (com.umeng.update), which is not available to this build.
 * Only the members the app calls are here. The stand-in check always answers "no update".
 */
package com.umeng.update;

/**
 * Stand-in for Umeng's update answer. The stand-in never reports an update, so it carries only
 * the fields a real answer would show in the update dialog.
 */
public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String path;

    public UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
