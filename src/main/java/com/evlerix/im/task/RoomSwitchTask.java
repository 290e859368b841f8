/*
 * Sends class_id, room_id and quiet for a chat room, where quiet is the inverse of notify. Only
 * after the server answers with success does the task set the room's notify flag and save the room
 * through ClassDataManager, both on the worker thread. The callback then hears on the main thread.
 * Any exception in the request or the save counts as failure.
 */
package com.evlerix.im.task;

import android.os.AsyncTask;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Switches the message notification of a chat room on or off on the server (quiet), and stores
 * the changed room locally. The callback gets the room, or a failure.
 */
public class RoomSwitchTask extends AsyncTask<Integer, Void, Boolean> {

    public interface Callback {
        void onSwitched(ChatRoom room);

        void onFailed();
    }

    final ChatRoom room;
    final boolean notify;
    final Callback callback;

    public RoomSwitchTask(ChatRoom room, boolean notify, Callback callback) {
        this.room = room;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("class_id", room.getClassId());
        map.put("room_id", String.valueOf(room.getRoomId()));
        // notify true sends quiet '0', and notify false sends '1'.
        map.put("quiet", notify ? "0" : "1");
        try {
            String response = ApiRequester.request(ApiConstants.CHATROOM_QUIET_URL, map);
            if (ErrorCode.fromResponse(new JSONObject(response)) != ErrorCode.SUCCESS) {
                return false;
            }
            // setNotify changes the very object passed to the constructor, and that same object is
            // what onSwitched receives.
            room.setNotify(notify);
            ClassDataManager.saveChatRoom(room);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSwitched(room);
        } else {
            callback.onFailed();
        }
    }
}
