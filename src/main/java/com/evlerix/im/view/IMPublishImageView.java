/*
 * Every instance shares the static pending list, which is how reset can silence all running
 * uploads at once. startUpload registers the view and starts a ProgressHost task. The task's
 * callback ends in onUploadSuccess or onUploadFailed, and both go through finishUpload.
 * finishUpload unregisters the view and hands the listener out once, so a listener hears at most
 * one answer and hears none after reset.
 */
package com.evlerix.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.task.ProgressHost;
import com.evlerix.im.task.UploadCallback;
import com.evlerix.im.util.UserPrefs;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * A picture being attached to a publish screen (layout im_publish_image_layout: the picture
 * "image" and its remove button "remove"). startUpload uploads the picture; while it runs the view
 * is pending, and the answer records the picture's media id and goes on to the view's
 * {@link ImageUploadListener}.
 */
public class IMPublishImageView extends RelativeLayout {

    /** Views whose upload has not answered yet. */
    private static final ArrayList<IMPublishImageView> pending = new ArrayList<IMPublishImageView>();

    /** The media id the server gave the uploaded picture; null until the upload succeeds. */
    public String mediaId;

    /**
     * Cleared by finishUpload and by reset, so any answer that arrives later finds null and is not
     * passed on.
     */
    private ImageUploadListener uploadListener;

    public IMPublishImageView(Context context) {
        super(context);
    }

    public IMPublishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uploads the picture at path to the media store under its tag or a name of its own; the answer records
     * the media id and goes to the listener (on the main thread).
     */
    public void startUpload(String path, ImageUploadListener listener) {
        uploadListener = listener;
        // Cleared so that an id from an earlier upload on this view is never read as this
        // upload's.
        mediaId = null;
        // The list is static and is also changed by reset and by upload answers, so every access
        // locks on it. The contains check keeps a view that starts a second upload from appearing
        // twice.
        synchronized (pending) {
            if (!pending.contains(this)) {
                pending.add(this);
            }
        }
        // A view tagged with its upload name (the attachment's address is made from it) goes up
        // under that name; others under a name of their own.
        final String key = getTag() instanceof String ? (String) getTag()
                : ChatIdCodec.hash(UserPrefs.getUserId() + System.currentTimeMillis() + Math.random());
        new ProgressHost(new File(path), key, null, new UploadCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null result, or one without a non-empty "key" string, falls back to the upload
                // name. For example, a null result for key "abc" records "abc".
                String id = result == null ? null : result.optString("key", null);
                onUploadSuccess(TextUtils.isEmpty(id) ? key : id);
            }

            // Left empty: this view shows no upload progress.
            @Override
            public void onProgress(String uploadKey, double progress) {
            }

            @Override
            public void onError(Exception e) {
                onUploadFailed();
            }
        }).execute(0);
    }

    /**
     * The id is stored even when reset has already dropped the listener, so the view still holds
     * it afterwards.
     */
    public void onUploadSuccess(String mediaId) {
        this.mediaId = mediaId;
        ImageUploadListener listener = finishUpload();
        if (listener != null) {
            listener.onUploadSuccess(mediaId);
        }
    }

    public void onUploadFailed() {
        ImageUploadListener listener = finishUpload();
        if (listener != null) {
            listener.onUploadFailed();
        }
    }

    /**
     * Returns null when reset or an earlier answer has already taken the listener, which the two
     * callers check before calling it.
     */
    private ImageUploadListener finishUpload() {
        synchronized (pending) {
            pending.remove(this);
        }
        ImageUploadListener listener = uploadListener;
        uploadListener = null;
        return listener;
    }

    /**
     * The publish screen is left: answers of uploads still running are no longer passed on.
     */
    public static void reset() {
        // Only the listeners are cut off. The uploads keep running, and a success still sets
        // mediaId on its view.
        synchronized (pending) {
            for (IMPublishImageView view : pending) {
                view.uploadListener = null;
            }
            pending.clear();
        }
    }

    /**
     * The answer of a picture's upload.
     */
    public interface ImageUploadListener {
        void onUploadSuccess(String mediaId);

        void onUploadFailed();
    }
}
