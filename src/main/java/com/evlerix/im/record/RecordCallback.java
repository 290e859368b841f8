package com.evlerix.im.record;

/**
 * Told when a voice or video recording has been saved and can be attached.
 */
public interface RecordCallback {
    /**
     * @param url       the name the recording is to be uploaded under (its remote key)
     * @param localPath the recorded file on this device
     * @param mime      the file's MIME type, e.g. "audio/amr" or "video/mp4"
     * @param thumbPath a still picture of a video (null for voice)
     * @param duration  the length in seconds
     */
    void onRecordSaved(String url, String localPath, String mime, String thumbPath, int duration);
}
