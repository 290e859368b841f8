/*
 * Each intent is handled on the service worker thread, so two publishes never overlap. publish
 * sends any local recordings first and then the state itself. The queue in ClassStateUploader is
 * rewritten after each step, so an interrupted upload resumes from what was already sent. Success
 * removes the item and failure marks it, and each outcome sends its broadcast so the lists can
 * reload.
 */
package com.evlerix.im.imservice;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.task.ProgressHost;
import com.evlerix.im.util.ActivityNavigator;

import java.io.File;
import java.util.ArrayList;

/**
 * Publishes queued class states (ClassStateUploader) through ClassApi, one request at a time on
 * the service's worker thread. Extras: "uploadClassStateItem" (one item) and "type":
 * 3 = the item was withdrawn (already taken off the queue), so only the lists are refreshed;
 * any other type with an item publishes that item; a type without an item publishes the whole
 * queue (for example when the network is back). Each finished item is taken off the queue and the
 * class-state lists are told by the upload_state_finish_SUCCESS / _FAIL broadcasts.
 */
public class UploadClassStateService extends IntentService {

    public static final String EXTRA_ITEM = "uploadClassStateItem";
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_WITHDRAW = 3;
    /** Where the media store serves an uploaded file by its key (as for pictures). */
    static final String MEDIA_URL = "http://img.cdn.example/";

    public UploadClassStateService() {
        super("UploadClassStateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        UploadClassStateItem item = (UploadClassStateItem) intent.getSerializableExtra(EXTRA_ITEM);
        // Without the extra the type is 0, which is handled as a normal publish.
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        // A withdrawn item is not sent at all. The fail broadcast only prompts the lists to
        // refresh.
        if (type == TYPE_WITHDRAW) {
            ActivityNavigator.broadcastUploadStateFail();
            return;
        }
        ArrayList<UploadClassStateItem> items;
        // An item in the intent is published alone. Otherwise every queued item is tried, in the
        // order getPendingUploads returns.
        if (item != null) {
            items = new ArrayList<UploadClassStateItem>(1);
            items.add(item);
        } else {
            items = ClassStateUploader.getPendingUploads();
        }
        for (UploadClassStateItem upload : items) {
            publish(upload);
        }
    }

    /**
     * Offline the item stays queued (shown as waiting for the network). A refused or failed
     * request also keeps it, marked failed (the list offers a retry), for the next try.
     */
    private void publish(UploadClassStateItem item) {
        // Each item checks the network for itself. If the network drops midway, the remaining
        // items stay queued, each with its own fail broadcast.
        if (!NetworkUtil.isNetworkAvailable()) {
            ActivityNavigator.broadcastUploadStateFail();
            return;
        }
        boolean ok;
        try {
            // Recordings go first. If one fails, the exception skips the publish and the item is
            // marked failed.
            uploadRecordings(item);
            ok = ClassApi.publishClassState(item);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        if (ok) {
            ClassStateUploader.removeById(String.valueOf(item.getId()));
            ActivityNavigator.broadcastUploadStateSuccess();
        } else {
            // The failed flag is written back to the queue, so the list can show it and a later
            // run tries the item again.
            item.setFailed(true);
            ClassStateUploader.update(item.getId(), item);
            ActivityNavigator.broadcastUploadStateFail();
        }
    }

    /**
     * Voice and video clips are still local files named for the media store: each one is sent
     * there once, and the queued item then holds the address it is served at.
     */
    private void uploadRecordings(UploadClassStateItem item) throws Exception {
        for (AttachmentItem a : item.getAttachments()) {
            // Only msg_type 2 or 3 attachments that have a local file and are not yet sent are
            // handled, so clips already sent are skipped on a retry.
            if ((a.msg_type == 2 || a.msg_type == 3) && !a.isUploadSuccess && !TextUtils.isEmpty(a.filePath)) {
                // The response's "key" names the stored file. When it is absent, the current
                // attachmentUrl serves as the key. For a key "a1", the new address is MEDIA_URL
                // followed by "a1".
                String key = new ProgressHost(new File(a.filePath), a.attachmentUrl, null, null).uploadNow().optString("key", a.attachmentUrl);
                a.attachmentUrl = MEDIA_URL + key;
                a.isUploadSuccess = true;
                // The item is saved after each clip. If a later clip fails, the clips already sent
                // keep their address and flag for the next try.
                ClassStateUploader.update(item.getId(), item);
            }
        }
    }
}
