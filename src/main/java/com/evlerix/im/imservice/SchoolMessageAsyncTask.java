/*
 * Handles each sync request on the IntentService worker thread, one at a time and in arrival
 * order. Both kinds refresh contacts through ChatRoomFetcher before broadcasting, so the screens
 * that receive the broadcast can read the new stored data.
 */
package com.evlerix.im.imservice;

import android.app.IntentService;
import android.content.Intent;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.util.ActivityNavigator;

import java.util.ArrayList;

/**
 * Background sync of the school data after login, class creation or joining. Extra
 * "sync_type_key": 1 = reload the class list and every class's contacts, then broadcast
 * sync.class_list; 2 = refresh the contacts of "classId" (cache validator "hashCode"), then
 * broadcast sync.contacts_list for it.
 */
public class SchoolMessageAsyncTask extends IntentService {

    public static final int SYNC_ALL = 1;
    public static final int SYNC_CLASS = 2;

    public SchoolMessageAsyncTask() {
        super("SchoolMessageAsyncTask");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // When the extra is missing, a full sync is done.
        int type = intent.getIntExtra("sync_type_key", SYNC_ALL);
        try {
            if (type == SYNC_CLASS) {
                String classId = intent.getStringExtra("classId");
                // Without a classId nothing is refreshed and no broadcast is sent.
                if (classId != null) {
                    ChatRoomFetcher.refreshContacts(classId, intent.getStringExtra("hashCode"));
                    ActivityNavigator.broadcastContactsListSync(classId);
                }
            } else {
                // loadClasses returns the stored classes when the server request fails, so the
                // loop still covers the classes known locally.
                ArrayList<IMClass> classes = ClassDataManager.loadClasses();
                if (classes != null) {
                    for (IMClass cls : classes) {
                        // Classes are handled in list order. An exception in any of them ends the
                        // loop and skips the class-list broadcast, because the catch below
                        // surrounds the whole sync.
                        ChatRoomFetcher.refreshContacts(cls.getClassId(), null);
                        // 新班级的班级群也要进入，才能收到群里的消息
                        ConnectionManager.getInstance().joinRoom(cls.getClassId(), "0");
                    }
                }
                ActivityNavigator.broadcastClassListSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
