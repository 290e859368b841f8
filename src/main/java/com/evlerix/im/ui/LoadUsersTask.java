/*
 * Loads every class and its users through ClassDataManager.loadClassUsers into the activity's
 * classList, userMap and classMap, keyed by class id, and chooses which group to expand for the
 * given classId. It then puts back an earlier selection, with list holding class entries and flags
 * and map holding each class id's user list. At the end it signals the activity's handler to build
 * the adapter.
 */
package com.evlerix.im.ui;

import android.text.TextUtils;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.base.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;

class LoadUsersTask extends BaseTask {

    private final PublishStatePickUsersActivity activity;
    private final HashMap map;
    private final String classId;
    private final ArrayList list;

    LoadUsersTask(PublishStatePickUsersActivity activity, String classId, ArrayList list, HashMap map) {
        this.activity = activity;
        this.classId = classId;
        this.list = list;
        this.map = map;
    }

    @Override
    public void runTask() {
        activity.classList = ClassDataManager.getClassList();
        activity.userMap = new HashMap<String, ArrayList<User>>(activity.classList.size());
        activity.classMap = new HashMap<String, IMClass>(activity.classList.size());
        for (int i = 0, classListSize = activity.classList.size(); i < classListSize; i++) {
            IMClass c = activity.classList.get(i);
            String currentClassId = c.getClassId();
            // Only the first class whose id equals classId sets expandedGroup, and only while it
            // is still -1; for example, a match at index 2 gives 2. An empty classId leaves it
            // unchanged.
            if (activity.expandedGroup == -1 && !TextUtils.isEmpty(classId) && classId.equals(currentClassId)) {
                activity.expandedGroup = i;
            }
            ArrayList<User> users = ClassDataManager.loadClassUsers(c.getClassId());
            activity.userMap.put(currentClassId, users);
            activity.classMap.put(currentClassId, c);
        }

        // The restore runs only when an earlier selection was passed. Each entry is looked up by
        // id in classMap, so its flags land on the freshly loaded class object.
        if (list != null && list.size() > 0) {
            HashMap<String, User> uMap = new HashMap<String, User>();
            for (Object o : list) {
                IMClass c = (IMClass) o;
                String currentClassId = c.getClassId();
                IMClass imClass = activity.classMap.get(currentClassId);
                // An entry counts as select-all only when isSelectAll is true and isSelectAllFalse
                // is false. Any other entry falls to the per-user restore when map has entries.
                if (c.isSelectAll() && !c.isSelectAllFalse()) {
                    imClass.setSelectAll(true);
                    imClass.setSelectPart(false);
                    ArrayList<User> users = activity.userMap.get(currentClassId);
                    for (User user : users) {
                        user.setSelected(true);
                    }
                } else if (map != null && map.size() > 0) {
                    imClass.setSelectAll(false);
                    imClass.setSelectPart(true);
                    ArrayList<User> localUsers = activity.userMap.get(currentClassId);
                    ArrayList<User> serverUsers = (ArrayList<User>) map.get(currentClassId);
                    uMap.clear();
                    for (User serverUser : serverUsers) {
                        if (serverUser.isSelected()) {
                            // The key joins class id and user id with an underscore, so the same
                            // user id in two classes stays distinct; class c1 with user 7 gives
                            // c1_7.
                            uMap.put(serverUser.getClassId() + "_" + serverUser.getUserId(), serverUser);
                        }
                    }
                    // Only local users found in uMap are set to selected; the others keep the
                    // selected flag they had when loaded.
                    for (User localUser : localUsers) {
                        if (uMap.containsKey(localUser.getClassId() + "_" + localUser.getUserId())) {
                            localUser.setSelected(true);
                        }
                    }
                }

            }
        }
        // The message is sent only after both maps and all selections are filled, so whatever
        // handles it sees complete data.
        activity.handler.sendEmptyMessage(PublishStatePickUsersActivity.MSG_SETUP_ADAPTER);
    }
}
