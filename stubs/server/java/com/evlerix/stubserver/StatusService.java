package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.Member;
import com.evlerix.stubserver.Store.SchoolClass;
import com.evlerix.stubserver.Store.Status;
import com.evlerix.stubserver.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Class states: the feed, likes, receipts, comments, the likers/receivers lists, delete
 * and the newest state of each class. Posting (statuses/post) adds to Store.statuses.
 */
class StatusService {
    /** Rows of one feed page. */
    static final int PAGE = 20;
    private final StubServer server;
    private final Store store;

    StatusService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/vip/api/v2/statuses/list", this::list);
        server.route("/api/1.0/statuses/list", this::list);
        server.route("/api/1.0/statuses/list2", this::list);
        server.route("/api/1.0/statuses/delete", this::delete);
        server.route("/api/1.0/statuses/nlatest", this::latest);
        server.route("/api/1.0/digg/list", this::diggList);
        server.route("/api/1.0/digg/do", req -> digg(req, true));
        server.route("/api/1.0/digg/cancel", req -> digg(req, false));
        server.route("/api/1.0/digg/receive", this::receive);
        server.route("/api/1.0/comment/post", this::comment);
    }

    /**
     * The caller's classes' states (or class_id's), newest first, PAGE at a time; msg_id gives
     * the page after that state; scope, when sent, keeps only states of that scope.
     */
    private Object list(Request req) throws ApiError {
        User u = server.requireUser(req);
        String classId = req.param("class_id");
        String after = req.param("msg_id");
        String scope = req.param("scope");
        JSONArray a = new JSONArray();
        boolean past = after == null || after.isEmpty();
        for (int i = store.statuses.size() - 1; i >= 0 && a.length() < PAGE; i--) {
            Status s = store.statuses.get(i);
            if (!past) {
                past = s.msgId.equals(after);
                continue;
            }
            SchoolClass c = store.classes.get(s.classId);
            if (c == null || c.member(u.userId) == null
                    || (classId != null && !classId.isEmpty() && !classId.equals(s.classId))
                    || (scope != null && !scope.isEmpty() && !scope.equals(String.valueOf(s.scope)))) {
                continue;
            }
            a.put(toJson(s, c, u.userId));
        }
        return a;
    }

    private JSONObject toJson(Status s, SchoolClass c, String me) {
        try {
            User sender = store.users.get(s.userId);
            JSONObject o = new JSONObject();
            o.put("msg_id", s.msgId);
            o.put("user_id", s.userId);
            o.put("send_user_id", s.userId);
            o.put("class_id", s.classId);
            o.put("clas_name", c.className);
            o.put("creation_date", s.creationDate);
            o.put("user_avatar", sender == null ? "" : sender.avatarUrl);
            o.put("show_name", showName(c, s.userId));
            o.put("msg_type", s.msgType);
            o.put("s_type", s.sType);
            o.put("content", s.content);
            o.put("url_key", s.msgId);
            o.put("attachment", s.attachment);
            o.put("digg_count", s.diggs.size());
            o.put("digg_list", users(c, s.diggs));
            o.put("is_digg", s.diggs.contains(me) ? 1 : 0);
            // the sender counts as having it: the app shows the sender one less ("N人浏览")
            o.put("receive_count", s.receipts.size() + 1);
            o.put("receive_list", users(c, s.receipts));
            o.put("is_receive", s.receipts.contains(me) ? 1 : 0);
            JSONArray comments = new JSONArray();
            for (int i = 0; i < s.comments.length(); i++) {
                JSONObject cm = s.comments.getJSONObject(i);
                comments.put(new JSONObject(cm.toString()).put("show_name", showName(c, cm.getString("user_id"))));
            }
            o.put("comment_list", comments);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member's name as the app shows it: show name and subject. */
    private static String showName(SchoolClass c, String userId) {
        Member m = c.member(userId);
        return m == null ? "" : m.showName + m.tags;
    }

    private JSONArray users(SchoolClass c, List<String> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            User x = store.users.get(id);
            a.put(new JSONObject().put("user_id", id).put("show_name", showName(c, id))
                    .put("avatar_url", x == null ? "" : x.avatarUrl));
        }
        return a;
    }

    /** The state msg_id, if the caller is a member of its class; else 10001. */
    private Status visible(Request req, User u) throws ApiError {
        Status s = store.status(req.require("msg_id"));
        SchoolClass c = s == null ? null : store.classes.get(s.classId);
        if (c == null || c.member(u.userId) == null) {
            throw new ApiError(10001, "动态不存在");
        }
        return s;
    }

    private Object digg(Request req, boolean on) throws ApiError {
        User u = server.requireUser(req);
        Status s = visible(req, u);
        s.diggs.remove(u.userId);
        if (on) {
            s.diggs.add(u.userId);
        }
        return "ok";
    }

    /** The caller confirms receipt (the sender needs none). */
    private Object receive(Request req) throws ApiError {
        User u = server.requireUser(req);
        Status s = visible(req, u);
        if (!s.receipts.contains(u.userId) && !s.userId.equals(u.userId)) {
            s.receipts.add(u.userId);
        }
        return "ok";
    }

    /** A member comments on a state: comment (not empty). */
    private Object comment(Request req) throws ApiError {
        User u = server.requireUser(req);
        Status s = visible(req, u);
        String text = req.require("comment").trim();
        if (text.isEmpty()) {
            throw new ApiError(10001, "评论内容为空");
        }
        try {
            s.comments.put(new JSONObject().put("user_id", u.userId).put("comment", text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "ok";
    }

    /** {digg_list, receive_list, unreceive_list}: the others of the class who have not confirmed. */
    private Object diggList(Request req) throws ApiError {
        User u = server.requireUser(req);
        Status s = visible(req, u);
        SchoolClass c = store.classes.get(s.classId);
        try {
            List<String> not = new ArrayList<String>();
            for (Member m : c.members) {
                if (!m.userId.equals(s.userId) && !s.receipts.contains(m.userId)) {
                    not.add(m.userId);
                }
            }
            return new JSONObject().put("digg_list", users(c, s.diggs))
                    .put("receive_list", users(c, s.receipts)).put("unreceive_list", users(c, not));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only the sender, or a teacher of the class, deletes a state. */
    private Object delete(Request req) throws ApiError {
        User u = server.requireUser(req);
        Status s = visible(req, u);
        if (!s.userId.equals(u.userId) && !store.classes.get(s.classId).member(u.userId).isTeacher()) {
            throw new ApiError(10003, "无权删除此动态");
        }
        store.statuses.remove(s);
        return "ok";
    }

    /** {"3": [...], "4": [...]}: the newest state {class_id, msg_id, content} of each class per scope. */
    private Object latest(Request req) throws ApiError {
        User u = server.requireUser(req);
        try {
            JSONObject data = new JSONObject();
            for (int scope = 3; scope <= 4; scope++) {
                JSONArray a = new JSONArray();
                for (SchoolClass c : store.classesOf(u.userId)) {
                    for (int i = store.statuses.size() - 1; i >= 0; i--) {
                        Status s = store.statuses.get(i);
                        if (s.classId.equals(c.classId) && s.scope == scope) {
                            a.put(new JSONObject().put("class_id", c.classId).put("msg_id", s.msgId)
                                    .put("content", s.content));
                            break;
                        }
                    }
                }
                data.put(String.valueOf(scope), a);
            }
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
