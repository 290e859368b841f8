/*
 * Fetches the room of a ChatRoomUsersTask from the server again on its own thread; the returned
 * room is ignored and not fed back into that task.
 */
package com.evlerix.im.task;

import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.sdk.base.BaseTask;

class RoomSyncTask extends BaseTask {
    final ChatRoomUsersTask task;

    RoomSyncTask(ChatRoomUsersTask task) {
        this.task = task;
    }

    @Override
    public void runTask() {
        ChatRoomFetcher.fetchRoom(task.room.getClassId(), task.room.getRoomId());
    }
}
