/*
 * Wraps several server calls made through ApiRequester, which returns the reply text directly.
 * Each call builds a parameter map, parses the JSON reply, treats any code other than
 * ErrorCode.SUCCESS as failure, and writes the result into ClassDataManager. Most methods log
 * ApiException and JSONException and signal failure with null, false or a silent return.
 * followPlatform and unfollowPlatform instead throw ApiException with a message that can be shown
 * to the user.
 */
package com.evlerix.im.api;

import android.text.TextUtils;

import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ApiRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从服务器取聊天室、班级通讯录、群公告和公众号，并存到本地
 */
public class ChatRoomFetcher {

    /**
     * 网络是否可用（可以向服务器请求）
     */
    public static boolean isConnected() {
        // Delegates to NetworkUtil and does not contact the server.
        return NetworkUtil.isConnected();
    }

    /**
     * 取聊天室的名称和成员并存到本地
     *
     * @return 聊天室，失败时为null
     */
    public static ChatRoom fetchRoom(String classId, String roomId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", roomId);
        try {
            // parseRoom both parses and saves, so a successful fetch also updates the local copy.
            String result = ApiRequester.request(ApiConstants.CHATROOM_GET_URL, params);
            return parseRoom(result, classId, roomId);
        } catch (ApiException e) {
            // A request failure is only logged, and the caller sees null, the same as for a bad
            // reply.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析聊天室接口的返回：data{room_id, room_name, user_list}，user_list 是逗号分隔的用户ID
     * （或ID数组）。成功时更新本地已有的聊天室（保留它的提醒设置和公告）并保存。
     *
     * @return 聊天室，失败时为null
     */
    public static ChatRoom parseRoom(String result, String classId, String roomId) {
        try {
            JSONObject json = new JSONObject(result);
            // Any code other than success leaves the local room untouched.
            if (ErrorCode.fromResponse(json) != ErrorCode.SUCCESS) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            // The reply's room_id wins. A missing or empty one falls back to the requested roomId.
            String id = data.optString("room_id", roomId);
            if (TextUtils.isEmpty(id)) {
                id = roomId;
            }
            // Reusing the stored room keeps fields the reply does not carry, such as its notify
            // setting, and also its notice when the reply has none.
            ChatRoom room = ClassDataManager.getChatRoom(classId, id);
            if (room == null) {
                room = new ChatRoom();
                room.setClassId(classId);
                room.setRoomId(id);
                // A room seen for the first time starts with notifications on.
                room.setNotify(true);
            }
            // The name is overwritten only when the key is present, so a reply without room_name
            // keeps the stored name.
            if (data.has("room_name")) {
                room.setRoomName(data.optString("room_name"));
            }
            // user_list arrives either as an array or as a ready comma-separated string, and both
            // end up in the same text form. For example, ["7","9"] becomes "7,9".
            JSONArray members = data.optJSONArray("user_list");
            if (members != null) {
                StringBuilder userList = new StringBuilder();
                for (int i = 0; i < members.length(); i++) {
                    if (i > 0) {
                        userList.append(",");
                    }
                    userList.append(members.optString(i));
                }
                room.setUserList(userList.toString());
            } else if (data.has("user_list")) {
                room.setUserList(data.optString("user_list"));
            }
            if (data.has("notice")) {
                room.setNotice(data.optString("notice"));
            }
            // The room is saved whether or not any field changed, so a new room is always stored
            // on success.
            ClassDataManager.saveChatRoom(room);
            return room;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取班级通讯录；服务器返回的 hash_code 与本地的相同时通讯录未变，不再保存。
     */
    public static void refreshContacts(String classId, Object hashCode) {
        // A null local hash is sent as an empty string.
        String localHash = hashCode == null ? "" : hashCode.toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("hash_code", localHash);
        try {
            String result = ApiRequester.request(ApiConstants.CONTACT_LIST_URL, params);
            JSONObject json = new JSONObject(result);
            if (ErrorCode.fromResponse(json) != ErrorCode.SUCCESS) {
                return;
            }
            JSONObject data = json.getJSONObject("data");
            String newHash = data.optString("hash_code", "");
            JSONArray list = data.optJSONArray("user_list");
            // Nothing is saved when the reply has no user list, or when the server's non-empty
            // hash equals the local one, for example both "abc". An empty server hash never counts
            // as a match, so the list is then saved.
            if (list == null || (!TextUtils.isEmpty(newHash) && newHash.equals(localHash))) {
                return;
            }
            ArrayList<User> users = new ArrayList<User>(list.length());
            for (int i = 0; i < list.length(); i++) {
                // A malformed entry throws JSONException here and ends the refresh before anything
                // is saved.
                users.add(parseUser(list.getJSONObject(i), classId));
            }
            // The server's hash is stored together with the parsed users.
            ClassDataManager.saveContacts(classId, users, newHash);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a User from one contact entry. Missing keys give empty strings or 0, and class_id
     * falls back to the requested class.
     */
    private static User parseUser(JSONObject item, String classId) {
        User user = new User();
        user.setClassId(item.optString("class_id", classId));
        user.setUserId(item.optString("user_id"));
        user.setUserName(item.optString("user_name"));
        user.setShowName(item.optString("show_name"));
        user.setAvatar(item.optString("avatar_url"));
        user.setRoleId(item.optInt("role_id", 0));
        user.setTags(item.optString("tags"));
        user.setPhone(item.optString("phone"));
        // is_gag counts as set only for 1, and is_chat_switch_on only for the text "1".
        user.setGag(item.optInt("is_gag", 0) == 1);
        user.setChatSwitchOn("1".equals(item.optString("is_chat_switch_on")));
        user.setChatWeek(item.optString("allow_to_chat_week"));
        user.setStartChatTime(item.optString("start_chat_time"));
        user.setEndChatTime(item.optString("end_chat_time"));
        return user;
    }

    /**
     * 修改班级群公告；成功时也更新本地的聊天室
     */
    public static boolean updateNotice(String notice, String classId, String roomId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", roomId);
        params.put("notice", notice);
        try {
            String result = ApiRequester.request(ApiConstants.CLASS_SET_NOTICE_URL, params);
            JSONObject json = new JSONObject(result);
            if (ErrorCode.fromResponse(json) != ErrorCode.SUCCESS) {
                return false;
            }
            // The local room is changed only after the server accepted the notice. A room not
            // stored locally is skipped, but the call still returns true.
            ChatRoom room = ClassDataManager.getChatRoom(classId, roomId);
            if (room != null) {
                room.setNotice(notice);
                ClassDataManager.updateRoom(room);
            }
            return true;
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取公众号资料：data{paccount_id, name, avatar_url, description, is_attention}；成功时存到本地
     *
     * @return 公众号，失败时为null
     */
    public static BroadUser fetchPlatformUser(String platformId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("paccount_id", platformId);
        try {
            String result = ApiRequester.request(ApiConstants.PACCOUNT_GET_URL, params);
            JSONObject json = new JSONObject(result);
            if (ErrorCode.fromResponse(json) != ErrorCode.SUCCESS) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            BroadUser user = new BroadUser();
            // paccount_id falls back to the requested id when the reply omits it.
            user.setBroadId(data.optString("paccount_id", platformId));
            user.setName(data.optString("name"));
            user.setAvatar(data.optString("avatar_url"));
            user.setDescription(data.optString("description"));
            user.setIsAttention(data.optInt("is_attention", 0));
            // updateTime records when this fetch happened, in milliseconds since the epoch, and is
            // not a server time.
            user.setUpdateTime(System.currentTimeMillis());
            ClassDataManager.savePlatform(user);
            return user;
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关注公众号；已关注（11005）也算成功
     *
     * @throws ApiException 网络异常或服务器拒绝，消息可直接提示
     */
    public static boolean followPlatform(String platformId) throws ApiException {
        // HAS_ATTENTION is treated as success, so following an already followed account returns
        // true.
        return postPlatform(ApiConstants.PACCOUNT_ATTENTION_URL, platformId, ErrorCode.HAS_ATTENTION);
    }

    /**
     * 取消关注公众号
     *
     * @throws ApiException 网络异常或服务器拒绝，消息可直接提示
     */
    public static boolean unfollowPlatform(String platformId) throws ApiException {
        // Passing null as the extra code means only SUCCESS counts.
        return postPlatform(ApiConstants.PACCOUNT_CANCEL_URL, platformId, null);
    }

    private static boolean postPlatform(String url, String platformId, ErrorCode alsoOk) throws ApiException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("paccount_id", platformId);
        // A request failure propagates as ApiRequester's ApiException, since this call sits
        // outside the try.
        String result = ApiRequester.request(url, params);
        try {
            ErrorCode code = ErrorCode.fromResponse(new JSONObject(result));
            if (code == ErrorCode.SUCCESS || code == alsoOk) {
                return true;
            }
            // Any other code becomes an ApiException carrying that code's message, so this method
            // never returns false.
            throw new ApiException(code.getMessage());
        } catch (JSONException e) {
            // An unparsable reply is reported with the PARSE_JSON_ERROR message.
            throw new ApiException(ErrorCode.PARSE_JSON_ERROR.getMessage());
        }
    }
}
