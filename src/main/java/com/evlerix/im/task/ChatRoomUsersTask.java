/*
 * Resolves the members of a chat room into User objects on a background thread and hands the room
 * and the users to a callback. Room id 0 stands for the whole class and reads all of its users.
 * Other rooms come from the local cache. When the cache has no member list, the room is fetched
 * from the server; when it has one, RoomSyncTask refreshes the room in the background.
 */
package com.evlerix.im.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;

public class ChatRoomUsersTask extends AsyncTask<String, Void, ArrayList<User>> {
    public interface UsersCallback {
        /**
         * 通知加载结果
         *
         * @param room
         * @param users
         */
        void onUsersLoaded(ChatRoom room, ArrayList<User> users);
    }

    /**
     * Package-visible so RoomSyncTask can read it. It is replaced by the cached or fetched room
     * once that room's members are resolved.
     */
    ChatRoom room;
    private UsersCallback listener;

    public ChatRoomUsersTask(ChatRoom room) {
        this.room = room;
    }

    public void setCallback(UsersCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<User> doInBackground(String... params) {
        ArrayList<User> users = null;
        if (room == null) {
            return null;
        }
        if ("0".equals(room.getRoomId())) {
            users = ClassDataManager.getClassUsers(room.getClassId());
        } else {
            ChatRoom r = ClassDataManager.getChatRoom(room.getClassId(), room.getRoomId());
            if (NetworkUtil.isNetworkAvailable()) {
                // Without network the cached room is used as it is, even when it has no member
                // list.
                if (r == null || r.getUserList() == null) {
                    r = ChatRoomFetcher.fetchRoom(room.getClassId(), room.getRoomId());
                } else {
                    // 已存在的数据，在背后静默请求服务器同步一下.
                    new RoomSyncTask(this).start();
                }
            }
            if (r != null && r.getUserList() != null) {
                // The member list is a comma-separated id string. An empty entry or the current
                // user's id maps to the current user object, and ids not found locally are
                // dropped; for example me,u1,u9 with u9 unknown gives the current user and u1.
                String[] members = r.getUserList().split(",");
                users = new ArrayList<User>(members.length);
                User currentUser = UserPrefs.getCurrentUser();
                for (String userId : members) {
                    if (TextUtils.isEmpty(userId) || userId.equals(currentUser.getUserId())) {
                        users.add(currentUser);
                    } else {
                        User u = ClassDataManager.getUser(room.getClassId(), userId);
                        if (u != null) {
                            users.add(u);
                        }
                    }
                }

                room = r;
            }
        }
        return users;
    }

    @Override
    protected void onPostExecute(ArrayList<User> users) {
        notifyUsers(users);
    }

    protected void notifyUsers(ArrayList<User> users) {
        if (listener != null) {
            // When nothing was resolved but a room exists, the callback still gets a list holding
            // only the current user; a null room passes null users.
            if (users == null && room != null) {
                // 至少能包含当前用户.
                User currentUser = UserPrefs.getCurrentUser();
                users = new ArrayList<User>(1);
                users.add(currentUser);
            }
            listener.onUsersLoaded(room, users);
        }
    }

}
