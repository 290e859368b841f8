package com.evlerix.im.task;

import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;

import java.util.ArrayList;

/**
 * Loads the members of a chat room (room "0" is the whole class) as {@link ChatRoomUsersTask}
 * does, and hands them to a {@link Callback}.
 */
public class RoomMembersTask extends ChatRoomUsersTask {

    public interface Callback {
        void onLoaded(ChatRoom room, ArrayList<User> users);
    }

    public RoomMembersTask(ChatRoom room, final Callback callback) {
        super(room);
        setCallback(new UsersCallback() {
            @Override
            public void onUsersLoaded(ChatRoom room, ArrayList<User> users) {
                if (callback != null) {
                    callback.onLoaded(room, users);
                }
            }
        });
    }
}
