package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.Member;
import com.evlerix.stubserver.Store.SchoolClass;
import com.evlerix.stubserver.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat rooms of a class (create, get, invite, remove, leave, quiet), a class's contacts with their
 * muted flag, muting members and the group notice, and public accounts (profile, follow,
 * unfollow).
 */
class RoomService {
    private final StubServer server;
    private final Store store;

    RoomService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
        if (store.paccounts.isEmpty()) {
            store.paccounts.put("50001", json("name", "校园通知", "avatar_url", "",
                    "description", "学校的通知和活动", "followers", new JSONArray()));
        }
    }

    void register() {
        server.route("/api/1.0/chatroom/create", this::create);
        server.route("/api/1.0/chatroom/get", req -> roomJson(room(req, server.requireUser(req), true)));
        server.route("/api/1.0/chatroom/invite", this::invite);
        server.route("/api/1.0/chatroom/removeuser", this::removeUser);
        server.route("/api/1.0/chatroom/leave", this::leave);
        server.route("/api/1.0/chatroom/quiet", this::quiet);
        server.route("/api/1.0/class/set_gag", this::setGag);
        server.route("/api/1.0/class/set_notice", this::setNotice);
        server.route("/vip/api/v2/contact/list", this::contacts);
        server.route("/vip/api/paccount/get", this::paccount);
        server.route("/vip/api/paccount/attention", req -> follow(req, true));
        server.route("/vip/api/paccount/cancel", req -> follow(req, false));
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            set(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private SchoolClass classOf(Request req, User u) throws ApiError {
        SchoolClass c = store.classes.get(req.require("class_id"));
        if (c == null || c.member(u.userId) == null) {
            throw new ApiError(10001, "参数错误：不是这个班级的成员");
        }
        return c;
    }

    /** The room of class_id/room_id; mustBeIn: the caller must be one of its users. */
    private JSONObject room(Request req, User u, boolean mustBeIn) throws ApiError {
        SchoolClass c = classOf(req, u);
        JSONObject r = store.rooms.get(req.require("room_id"));
        if (r == null || !c.classId.equals(r.optString("class_id"))
                || (mustBeIn && !has(r.optJSONArray("users"), u.userId))) {
            throw new ApiError(10001, "聊天室不存在");
        }
        return r;
    }

    private static boolean has(JSONArray a, String id) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (id.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JSONArray a, String id) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (id.equals(a.optString(i))) {
                a.remove(i);
            }
        }
    }

    /** Adds the class members of with_users (comma separated) to the room's users. */
    private static void addUsers(JSONObject r, SchoolClass c, String withUsers) throws ApiError {
        JSONArray users = r.optJSONArray("users");
        for (String id : withUsers.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (c.member(id) == null) {
                throw new ApiError(10001, "参数错误：" + id + " 不在班级中");
            }
            if (!has(users, id)) {
                users.put(id);
            }
        }
    }

    /** {room_id, room_name, user_list: [ids], notice} */
    private static JSONObject roomJson(JSONObject r) {
        return json("room_id", r.optString("room_id"), "room_name", r.optString("room_name"),
                "user_list", r.optJSONArray("users"), "notice", r.optString("notice"));
    }

    /** class_id, with_users: a room of the caller and those members, named after them. */
    private Object create(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = classOf(req, u);
        JSONObject r = json("room_id", store.nextId("room"), "class_id", c.classId, "notice", "",
                "users", new JSONArray().put(u.userId), "quiet", new JSONArray());
        addUsers(r, c, req.require("with_users"));
        JSONArray users = r.optJSONArray("users");
        if (users.length() < 2) {
            throw new ApiError(10001, "参数错误：没有邀请成员");
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < users.length() && i < 4; i++) {
            name.append(i > 0 ? "、" : "").append(c.member(users.optString(i)).showName);
        }
        set(r, "room_name", name.toString());
        store.rooms.put(r.optString("room_id"), r);
        return roomJson(r);
    }

    private Object invite(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONObject r = room(req, u, true);
        addUsers(r, store.classes.get(r.optString("class_id")), req.require("with_users"));
        return roomJson(r);
    }

    /** remove_id: only the room's creator (its first user) removes others. */
    private Object removeUser(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONObject r = room(req, u, true);
        String id = req.require("remove_id");
        if (!u.userId.equals(r.optJSONArray("users").optString(0)) || id.equals(u.userId)) {
            throw new ApiError(10001, "没有权限");
        }
        remove(r.optJSONArray("users"), id);
        return roomJson(r);
    }

    private Object leave(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONObject r = room(req, u, true);
        remove(r.optJSONArray("users"), u.userId);
        if (r.optJSONArray("users").length() == 0) {
            store.rooms.remove(r.optString("room_id"));
        }
        return "ok";
    }

    /**
     * quiet 1: the caller hears no notification of the room (room 0: the class; a class member's
     * id that is no room: the one-to-one chat with him); 0: he does.
     */
    private Object quiet(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONArray quiet;
        String roomId = req.require("room_id");
        SchoolClass c = classOf(req, u);
        if ("0".equals(roomId) || (!store.rooms.containsKey(roomId) && c.member(roomId) != null)) {
            String key = "0".equals(roomId) ? "class-" + c.classId : "chat-" + c.classId + "-" + roomId;
            if (!store.rooms.containsKey(key)) {
                store.rooms.put(key, json("class_id", "", "quiet", new JSONArray()));
            }
            quiet = store.rooms.get(key).optJSONArray("quiet");
        } else {
            quiet = room(req, u, true).optJSONArray("quiet");
        }
        remove(quiet, u.userId);
        if ("1".equals(req.require("quiet"))) {
            quiet.put(u.userId);
        }
        return "ok";
    }

    private SchoolClass asTeacher(Request req, User u) throws ApiError {
        SchoolClass c = classOf(req, u);
        if (!c.member(u.userId).isTeacher()) {
            throw new ApiError(10001, "只有老师可以操作");
        }
        return c;
    }

    /** gag_user_id, is_gag 1/0: a teacher mutes a parent of his class. */
    private Object setGag(Request req) throws ApiError {
        SchoolClass c = asTeacher(req, server.requireUser(req));
        Member m = c.member(req.require("gag_user_id"));
        if (m == null || m.isTeacher()) {
            throw new ApiError(10001, "参数错误：不能禁言该成员");
        }
        String key = c.classId + "/" + m.userId;
        if ("1".equals(req.require("is_gag"))) {
            store.gagged.add(key);
        } else {
            store.gagged.remove(key);
        }
        return "ok";
    }

    /** notice of room_id, or of the class itself when room_id is 0 or missing; teachers only. */
    private Object setNotice(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = asTeacher(req, u);
        String notice = req.require("notice");
        String roomId = req.param("room_id");
        if (roomId == null || roomId.isEmpty() || "0".equals(roomId)) {
            c.notice = notice;
        } else {
            set(room(req, u, false), "notice", notice);
        }
        return "ok";
    }

    /** {hash_code, user_list: [{class_id, user_id, user_name, show_name, ..., is_gag}]} */
    private Object contacts(Request req) throws ApiError {
        SchoolClass c = classOf(req, server.requireUser(req));
        JSONArray list = new JSONArray();
        for (Member m : c.members) {
            User mu = store.users.get(m.userId);
            list.put(json("class_id", c.classId, "user_id", m.userId,
                    "user_name", mu == null ? "" : mu.nickName, "show_name", m.showName,
                    "avatar_url", mu == null ? "" : mu.avatarUrl, "role_id", m.roleId, "tags", m.tags,
                    "phone", mu == null ? "" : mu.phone,
                    "is_gag", store.gagged.contains(c.classId + "/" + m.userId) ? 1 : 0));
        }
        String hash = Integer.toHexString(list.toString().hashCode());
        return hash.equals(req.param("hash_code")) ? json("hash_code", hash)
                : json("hash_code", hash, "user_list", list);
    }

    private JSONObject platform(Request req) throws ApiError {
        JSONObject p = store.paccounts.get(req.require("paccount_id"));
        if (p == null) {
            throw new ApiError(10001, "公众号不存在");
        }
        return p;
    }

    private Object paccount(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONObject p = platform(req);
        return json("paccount_id", req.param("paccount_id"), "name", p.optString("name"),
                "avatar_url", p.optString("avatar_url"), "description", p.optString("description"),
                "is_attention", has(p.optJSONArray("followers"), u.userId) ? 1 : 0);
    }

    /** Follow (11005 when already following) or unfollow. */
    private Object follow(Request req, boolean on) throws ApiError {
        User u = server.requireUser(req);
        JSONArray followers = platform(req).optJSONArray("followers");
        if (on && has(followers, u.userId)) {
            throw new ApiError(11005, "您已关注该公众号");
        }
        remove(followers, u.userId);
        if (on) {
            followers.put(u.userId);
        }
        return "ok";
    }
}
