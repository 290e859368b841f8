/*
 * Runs off the main thread and reads only local data. Its result reaches the UI only through the
 * fragment's handler, so the list itself is touched on the main thread.
 */
package com.evlerix.im.fragment;

import android.text.TextUtils;

import com.evlerix.im.base.StateCache;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.task.ClassStateUploader;

import java.util.ArrayList;

/**
 * First, local load of the feed: the user's classes for the filter popup, the cached states of the
 * shown class (or of all classes, with the queued uploads in front), decorated, then handed to
 * the fragment's handler as message 1. The server refresh follows (FirstLoadRunnable).
 */
class ClassStateLoadThread extends Thread {

    final ClassStateFragment fragment;

    ClassStateLoadThread(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.classList = ClassDataManager.getClassList();
        String classId = fragment.currentClass == null ? null : fragment.currentClass.getClassId();
        ArrayList<ClassState> cached = StateCache.getStates(
                TextUtils.isEmpty(classId) ? ClassStateFragment.ALL_CLASSES_KEY : classId);
        // The cached list is copied, so prepending uploads and decorating never change the list
        // StateCache holds. A missing cache entry gives an empty feed.
        ArrayList<ClassState> states = cached == null ? new ArrayList<ClassState>() : new ArrayList<ClassState>(cached);
        // Queued uploads are shown only in the all-classes view, meaning there is no current class
        // or its id is empty.
        if (TextUtils.isEmpty(classId)) {
            ArrayList<UploadClassStateItem> uploads = ClassStateUploader.getPendingUploads();
            for (UploadClassStateItem upload : uploads) {
                // Each upload's states go in at index 0, so the last queued upload ends up first.
                // For example, uploads A then B give B's states, then A's, then the cached ones.
                states.addAll(0, upload.convertToClassState());
            }
        }
        ClassStateFragment.decorateStates(states, false);
        fragment.handler.obtainMessage(ClassStateFragment.STATE_LOADING, states).sendToTarget();
    }
}
