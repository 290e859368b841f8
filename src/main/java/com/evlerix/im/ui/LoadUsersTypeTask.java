/*
 * Loads every class and its users into the activity's classList, userMap and classMap, keyed by
 * class id, and chooses which group to expand for the given classId. It then puts back an earlier
 * selection, with list holding class entries and map holding each class id's user list. For a
 * partly selected class, it sorts the users into two role groups and records on the class whether
 * each group is fully, partly or not selected. At the end it signals the activity's handler to
 * build the adapter.
 */
package com.evlerix.im.ui;

import android.text.TextUtils;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.base.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;

class LoadUsersTypeTask extends BaseTask {

    private final PublishStatePickUsersTypeActivity activity;
    private final HashMap map;
    private final String classId;
    private final ArrayList list;

    LoadUsersTypeTask(PublishStatePickUsersTypeActivity activity, String classId, ArrayList list, HashMap map) {
        this.activity = activity;
        this.classId = classId;
        this.list = list;
        this.map = map;
    }

    @Override
    public void runTask() {

        activity.classList = ClassDataManager.getClassList();
        activity.userMap = new HashMap<String,ArrayList<User>>(activity.classList.size());
        activity.classMap = new HashMap<String,IMClass>(activity.classList.size());
        for (int i = 0,classListSize=activity.classList.size(); i < classListSize; i++) {
            IMClass c = activity.classList.get(i);
            String currentClassId = c.getClassId();
            // Only the first class whose id equals classId sets expandedGroup, and only while it
            // is still -1. An empty classId leaves it unchanged.
            if(activity.expandedGroup==-1&&!TextUtils.isEmpty(classId)&&classId.equals(currentClassId)){
                activity.expandedGroup=i;
            }
            ArrayList<User> users = ClassDataManager.getClassUsers(c.getClassId());
            activity.userMap.put(currentClassId, users);
            activity.classMap.put(currentClassId, c);
        }

        if (list != null && list.size() > 0) {
            HashMap<String,User> uMap=new HashMap<String,User>();
            for (Object o : list) {
                IMClass c= (IMClass) o;
                String currentClassId = c.getClassId();
                // Flags are set on the freshly loaded class from classMap, not on the passed
                // entry.
                IMClass imClass = activity.classMap.get(currentClassId);
                // A select-all entry, meaning isSelectAll is true and isSelectAllFalse is false,
                // marks every user but does not touch the per-role flags.
                if (c.isSelectAll()&&!c.isSelectAllFalse()) {
                    imClass.setSelectAll(true);
                    imClass.setSelectPart(false);
                    ArrayList<User> users = activity.userMap.get(currentClassId);
                    for (User user : users) {
                        user.setSelected(true);
                    }
                }else{
                    // The per-user and per-role restore runs only when map has entries; otherwise
                    // a non-select-all entry changes nothing.
                    if(map!=null&&map.size()>0) {
                        imClass.setSelectAll(false);
                        imClass.setSelectPart(true);
                        ArrayList<User> localUsers = activity.userMap.get(currentClassId);
                        ArrayList<User> localParentUsers = new ArrayList<User>();
                        ArrayList<User> localTeacherUsers = new ArrayList<User>();
                        ArrayList<User> serverUsers = (ArrayList<User>) map.get(currentClassId);
                        uMap.clear();
                        for (User serverUser : serverUsers) {
                            if (serverUser.isSelected()) {
                                // The key joins class id and user id with an underscore; class c1
                                // with user 7 gives c1_7.
                                uMap.put(serverUser.getClassId() + "_" + serverUser.getUserId(), serverUser);
                            }
                        }

                        for (User localUser : localUsers) {
                            // User selection must be restored before the role tallies below,
                            // because those tallies read isSelected.
                            if (uMap.containsKey(localUser.getClassId() + "_" + localUser.getUserId())) {
                                localUser.setSelected(true);
                            }
                        }
                        //先选好user
                        //再去比较家长部分是否全选，部分选
                        for (User localUser : localUsers) {
                            // A roleId of 0 puts the user in the parent list, and any other roleId
                            // puts the user in the teacher list.
                            if (localUser.getRoleId() == 0) {
                                localParentUsers.add(localUser);
                            } else {
                                localTeacherUsers.add(localUser);
                            }
                        }
                        //家长部分
                        boolean localParentIsPart = false;
                        boolean localParentIsAll = false;
                        if (localParentUsers.size() > 0) {
                            // localParentHasSelected becomes true when at least one parent is
                            // selected. The next loop sets localParentIsAll when at least one is
                            // not.
                            boolean localParentHasSelected = false;
                            for (User u : localParentUsers) {
                                if (u.isSelected()) {
                                    localParentHasSelected = true;
                                    break;
                                }
                            }
                            for (User u : localParentUsers) {
                                if (!u.isSelected()) {
                                    localParentIsAll = true;
                                    break;
                                }
                            }
                            // Three outcomes: some parents selected and some not gives part; all
                            // selected gives all; none selected gives neither. For example, 3
                            // parents with 1 selected gives HasSelected true and IsAll true, which
                            // becomes part.
                            if (localParentIsAll&&localParentHasSelected) {
                                localParentIsPart = true;
                                localParentIsAll = false;
                            } else if (!localParentIsAll&&localParentHasSelected) {
                                localParentIsPart = false;
                                localParentIsAll = true;
                            } else {
                                // This branch is reached when no parent is selected, so both flags
                                // end false.
                                localParentIsAll = false;
                            }
                        }

                        // At most one of the two parent flags ends up true on the class, and with
                        // no parents at all both are false.
                        if (localParentIsPart) {
                            imClass.setSelectParentPart(true);
                            imClass.setSelectParent(false);
                        } else if (!localParentIsPart && localParentIsAll) {
                            imClass.setSelectParentPart(false);
                            imClass.setSelectParent(true);
                        } else {
                            imClass.setSelectParent(false);
                            imClass.setSelectParentPart(false);
                        }

                        //老师部分
                        boolean localTeacherIsPart = false;
                        boolean localTeacherIsAll = false;

                        // The teacher tally follows the same steps as the parent one.
                        if (localTeacherUsers.size() > 0) {
                            boolean localTeacherHasSelected=false;
                            // localTeacherHasSelected turns true as soon as one teacher is
                            // selected.
                            for (User u : localTeacherUsers) {
                                if (u.isSelected()) {
                                    localTeacherHasSelected=true;
                                    break;
                                }
                            }
                            // Here localTeacherIsAll turns true when some teacher is not selected,
                            // and it is corrected just below.
                            for (User u : localTeacherUsers) {
                                if (!u.isSelected()) {
                                    localTeacherIsAll = true;
                                    break;
                                }
                            }
                            // For example, 4 teachers with 4 selected leaves IsAll false and
                            // HasSelected true, which becomes all; 4 with 0 selected becomes
                            // neither.
                            if (localTeacherIsAll&&localTeacherHasSelected) {
                                localTeacherIsPart = true;
                                localTeacherIsAll = false;
                            } else if (!localTeacherIsAll&&localTeacherHasSelected) {
                                localTeacherIsPart = false;
                                localTeacherIsAll = true;
                            } else {
                                localTeacherIsAll = false;
                            }

                        }
                        // At most one of the two teacher flags ends up true on the class, and with
                        // no teachers at all both are false.
                        if (localTeacherIsPart) {
                            imClass.setSelectTeacherPart(true);
                            imClass.setSelectTeacher(false);
                        } else if (!localTeacherIsPart && localTeacherIsAll) {
                            imClass.setSelectTeacherPart(false);
                            imClass.setSelectTeacher(true);
                        } else {
                            imClass.setSelectTeacherPart(false);
                            imClass.setSelectTeacher(false);
                        }
                    }
                }
            }
        }
        // The message is sent only after every user and role flag is set, so whatever handles it
        // sees complete data.
        activity.handler.sendEmptyMessage(PublishStatePickUsersTypeActivity.MSG_SETUP_ADAPTER);
    }
}
