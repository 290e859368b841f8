package com.evlerix.im.view;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The media a picture, voice or video chat message carries in its content: either the bare link
 * (or local path) of the file, or a JSON object {"url", "thumb", "duration"} (duration in seconds).
 */
final class ChatMedia {
    String url;
    String thumb;
    int duration;

    static ChatMedia parse(String content) {
        ChatMedia media = new ChatMedia();
        if (TextUtils.isEmpty(content)) {
            return media;
        }
        String text = content.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                media.url = json.optString("url", null);
                media.thumb = json.optString("thumb", null);
                media.duration = json.optInt("duration", 0);
                return media;
            } catch (Exception ignored) {
                // not JSON after all: the whole content is the link
            }
        }
        media.url = text;
        return media;
    }

    /** A local file (path or file:// link) rather than a link to download. */
    static boolean isLocal(String url) {
        return url != null && (url.startsWith("/") || url.startsWith("file://"));
    }

    static String localPath(String url) {
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }
}
