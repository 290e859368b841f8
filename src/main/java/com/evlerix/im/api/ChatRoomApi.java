/*
 * Calls the chat-room endpoints to create rooms, leave them, invite users, remove users and gag
 * class members. Each method builds a form map, sends it through ApiRequester and reduces the JSON
 * reply to a ChatRoom or a boolean. Every exception is caught and printed, so callers only ever
 * see null or false. A created room is saved through ClassDataManager.saveChatRoom, and setGag
 * changes the local gag state only after the server confirms. Invite and remove judge the reply
 * through ChatRoomFetcher.parseRoom.
 */
package com.evlerix.im.api;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室API
 */
public class ChatRoomApi {

    /** 新建聊天室接口地址 */
    private static final String CREATE_ROOM_URL = "http://api.chat.example/api/1.0/chatroom/create?api_version=v1";

    /** 退出聊天室接口地址 */
    private static final String LEAVE_ROOM_URL = "http://api.chat.example/api/1.0/chatroom/leave?api_version=v1";

    /**
     * 新建聊天室
     * 
     * @param classId
     *            所属班级ID
     * @param userIds
     *            用户ID列表
     * @return 成功则返回聊天室，否则null
     */
    public static ChatRoom createRoom(String classId, ArrayList<String> userIds) {
        ChatRoom room = null;

        // Joins the ids with commas and no trailing separator, so [a, b, c] becomes a,b,c. An
        // empty list gives an empty string and user_count 0.
        StringBuilder withUsers = new StringBuilder();
        int count = userIds.size();
        int i = 0;
        for (String userId : userIds) {
            withUsers.append(userId);
            if (i != count - 1) {
                withUsers.append(",");
            }
            i++;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("with_users", withUsers.toString());
        params.put("user_count", "" + userIds.size());

        try {
            String result = ApiRequester.request(CREATE_ROOM_URL, params);
            // Any failure, from the network or from JSON, leaves room null.
            room = parseRoom(result, classId, withUsers.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return room;
    }

    private static ChatRoom parseRoom(String result, String classId, String userIds) {

        try {
            JSONObject json = new JSONObject(result);
            // Only a SUCCESS reply builds a room; any other code, or a parse error, ends in null.
            if (ErrorCode.fromResponse(json) == ErrorCode.SUCCESS) {
                JSONObject data = json.getJSONObject("data");
                ChatRoom room = new ChatRoom();
                room.setRoomName(data.optString("room_name"));
                room.setRoomId(data.optString("room_id"));
                room.setClassId(classId);
                // The current user's id is put in front of the invited ids, so inviting a,b stores
                // the member list as self,a,b. No member list is read from the reply.
                room.setUserList(UserPrefs.getUserId() + "," + userIds);
                // New rooms start with notifications on and are saved locally before being
                // returned.
                room.setNotify(true);
                ClassDataManager.saveChatRoom(room);

                return room;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 退出聊天室
     * 
     * @param classId
     *            所属班级ID
     * @param roomId
     *            聊天室ID
     * @return 成功返回true，失败返回false
     */
    public static boolean leaveRoom(String classId, String roomId) {
        boolean ok = false;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", roomId);

        try {
            String result = ApiRequester.request(LEAVE_ROOM_URL, params);
            JSONObject json = new JSONObject(result);
            if (ErrorCode.fromResponse(json) == ErrorCode.SUCCESS) {
                // Success also needs the data field to be exactly the string ok; a SUCCESS code
                // with any other data still yields false.
                ok = "ok".equals(json.optString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * 邀请用户加入聊天室
     * 
     * @param classId
     *            所属班级ID
     * @param roomId
     *            聊天室ID
     * @param userIds
     *            用户ID列表
     * @return 成功返回true,失败返回false
     */
    public static boolean inviteUsers(String classId, String roomId, ArrayList<String> userIds) {
        boolean ok = false;

        // Same comma join as createRoom, with user_count matching the list size.
        StringBuilder withUsers = new StringBuilder();
        int count = userIds.size();
        int i = 0;
        for (String userId : userIds) {
            withUsers.append(userId);
            if (i != count - 1) {
                withUsers.append(",");
            }
            i++;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", roomId);
        params.put("with_users", withUsers.toString());
        params.put("user_count", "" + userIds.size());

        try {
            String result = ApiRequester.request("http://api.chat.example/api/1.0/chatroom/invite?api_version=v1", params);
            // Success is judged only by ChatRoomFetcher.parseRoom returning a non-null room.
            ok = (null!=ChatRoomFetcher.parseRoom(result, classId, roomId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * 从聊天室中删除用户
     * 
     * @param classId
     *            所属班级ID
     * @param roomId
     *            聊天室ID
     * @param userId
     *            用户ID
     * @return 成功返回true,失败返回false
     */
    public static boolean removeUser(String classId, String roomId, String userId) {
        boolean ok = false;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", roomId);
        params.put("remove_id", userId);

        try {
            String result = ApiRequester.request("http://api.chat.example/api/1.0/chatroom/removeuser?api_version=v1", params);
            // Uses the same reply check as inviteUsers; the removed user's id is sent as
            // remove_id.
            ok = (null != ChatRoomFetcher.parseRoom(result, classId, roomId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }
    
    /**
     * 禁言、解禁用户
     * 
     * @param classId
     *            所属班级ID
     * @param gagUserId
     *            目标用户ID
     * @param isGag
     * 			  true : 禁言   false : 解禁
     * @return 成功返回true,失败返回false
     */
    public static boolean setGag(String classId, String gagUserId, boolean isGag) {
    	boolean ok = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("gag_user_id", gagUserId);    
        // The flag is sent as 1 to gag and 0 to lift the gag.
        params.put("is_gag", isGag ? "1" : "0");    
        try {
            String result = ApiRequester.request("http://api.chat.example/api/1.0/class/set_gag?api_version=v1", params);
            JSONObject json = new JSONObject(result);
            if (ErrorCode.fromResponse(json) != ErrorCode.SUCCESS) {
                // A non-success code is thrown into the shared catch, so the local gag state stays
                // unchanged and false is returned.
                throw new ApiException("");
            }
            // Local data is changed only after the server has accepted the change.
            ClassDataManager.setUserGag(classId, gagUserId, isGag);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }
}
