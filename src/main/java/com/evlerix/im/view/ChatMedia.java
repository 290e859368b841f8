package com.evlerix.im.view;

import android.text.TextUtils;
import android.widget.ImageView;

import com.evlerix.im.sdk.util.ImageLoader;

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
        // Only text starting with "{" is tried as JSON; e.g. {"url":"a.mp4","duration":12} gives
        // url a.mp4, no thumb, and duration 12.
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                // The null default leaves a missing key's field null rather than empty.
                media.url = json.optString("url", null);
                media.thumb = json.optString("thumb", null);
                media.duration = json.optInt("duration", 0);
                return media;
            } catch (Exception ignored) {
                // not JSON after all: the whole content is the link
            }
        }
        // Also reached when JSON parsing fails, so malformed JSON ends up as the url text.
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

    /**
     * Shows a picture (a local file, or a link with sizeParam appended when its width and height
     * are filled in) at most maxWidth wide; the placeholder while loading or when there is none.
     */
    static void show(ImageView view, String picture, String sizeParam, int maxWidth, int placeholder) {
        if (TextUtils.isEmpty(picture)) {
            view.setImageResource(placeholder);
        } else if (isLocal(picture)) {
            // Local files are loaded by path, with maxWidth as both bounds.
            ImageLoader.displayLocalImage(localPath(picture), view, maxWidth, maxWidth, placeholder);
        } else {
            String url = picture;
            // A sizeParam still holding "%", e.g. "?imageView2/2/w/%d", is an unfilled format
            // string and is not appended; the link is then loaded without a suffix.
            if (!TextUtils.isEmpty(sizeParam) && !sizeParam.contains("%")) {
                url = picture + sizeParam;
            }
            ImageLoader.load(url, view, maxWidth, maxWidth, placeholder);
        }
    }
}
