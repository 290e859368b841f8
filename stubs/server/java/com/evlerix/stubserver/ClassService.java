package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.Member;
import com.evlerix.stubserver.Store.SchoolClass;
import com.evlerix.stubserver.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Classes and their members: the user's class list, a user's info, and the names a member
 * edits; creating, finding and joining a class, the creator's acceptance, leaving, the class's
 * join link (mixkey) and SMS invites. The member list (v2/contact/list) is RoomService's.
 */
class ClassService {
    private final StubServer server;
    private final Store store;

    ClassService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/vip/api/class/getClassList", this::classList);
        server.route("/vip/api/user/get_friend_info", this::friendInfo);
        server.route("/api/1.0/user/update_student_name", this::updateStudentName);
        server.route("/api/1.0/user/update_teacher_name", this::updateTeacherName);
        server.route("/vip/api/class/create", this::create);
        server.route("/vip/api/class/get", this::get);
        server.route("/api/1.0/class/search", this::search);
        server.route("/vip/api/class/join", this::join);
        server.route("/vip/api/class/accept_join", this::acceptJoin);
        server.route("/vip/api/class/exit", this::exit);
        server.route("/api/1.0/class/update_background", this::updateBackground);
        server.route("/vip/api/class/mixurl", this::mixUrl);
        server.route("/vip/api/class/check_mixkey", this::checkMixkey);
        server.route("/vip/api/user/batch_invite", this::batchInvite);
    }

    /**
     * The caller's classes: array of {class_id, class_name, school_name, avatar_url, background,
     * notice, creator_id, member_count, teacher_count, role_id, user_name, tags, stu_id, stu_name}
     * (the last five are the caller's own membership).
     */
    private Object classList(Request req) throws ApiError {
        User u = server.requireUser(req);
        try {
            JSONArray a = new JSONArray();
            for (SchoolClass c : store.classesOf(u.userId)) {
                Member me = c.member(u.userId);
                int teachers = 0;
                for (Member m : c.members) {
                    if (m.isTeacher()) {
                        teachers++;
                    }
                }
                JSONObject o = new JSONObject();
                o.put("class_id", c.classId);
                o.put("class_name", c.className);
                o.put("school_name", c.schoolName);
                o.put("full_name", c.schoolName + c.className);
                o.put("short_name", c.className);
                o.put("avatar_url", c.avatarUrl);
                o.put("background", c.background);
                o.put("notice", c.notice);
                o.put("creator_id", c.creatorId);
                o.put("member_count", c.members.size());
                o.put("teacher_count", teachers);
                o.put("role_id", me.roleId);
                o.put("user_name", me.showName);
                o.put("tags", me.tags);
                o.put("stu_id", me.stuId);
                o.put("stu_name", me.stuName);
                a.put(o);
            }
            return a;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * friend_id: {user_id, nick_name, avatar_url, phone, classes: [{class_id, class_name, role_id,
     * show_name, tags, stu_name}]} where classes are the ones the caller shares with that user.
     */
    private Object friendInfo(Request req) throws ApiError {
        User me = server.requireUser(req);
        String id = req.param("friend_id");
        if (id == null || id.isEmpty()) {
            id = req.require("uid");
        }
        User f = store.users.get(id);
        if (f == null) {
            throw new ApiError(10001, "用户不存在");
        }
        try {
            JSONArray shared = new JSONArray();
            for (SchoolClass c : store.classesOf(f.userId)) {
                if (c.member(me.userId) == null) {
                    continue;
                }
                Member m = c.member(f.userId);
                JSONObject o = new JSONObject();
                o.put("class_id", c.classId);
                o.put("class_name", c.className);
                o.put("role_id", m.roleId);
                o.put("show_name", m.showName);
                o.put("tags", m.tags);
                o.put("stu_name", m.stuName);
                shared.put(o);
            }
            JSONObject o = new JSONObject();
            o.put("user_id", f.userId);
            o.put("nick_name", f.nickName);
            o.put("avatar_url", f.avatarUrl);
            o.put("phone", f.phone);
            o.put("classes", shared);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** stu_id + new_name: a parent renames his child (and his "<child>家长" name follows). */
    private Object updateStudentName(Request req) throws ApiError {
        User u = server.requireUser(req);
        String stuId = req.require("stu_id");
        String name = req.require("new_name");
        boolean found = false;
        for (SchoolClass c : store.classesOf(u.userId)) {
            Member m = c.member(u.userId);
            if (stuId.equals(m.stuId)) {
                if (m.showName.startsWith(m.stuName) && !m.stuName.isEmpty()) {
                    m.showName = name + m.showName.substring(m.stuName.length());
                }
                m.stuName = name;
                found = true;
            }
        }
        if (!found) {
            throw new ApiError(10001, "参数错误：没有这个学生");
        }
        return "ok";
    }

    /** class_id + new_name: a teacher's name in one class. */
    private Object updateTeacherName(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = store.classes.get(req.require("class_id"));
        Member m = c == null ? null : c.member(u.userId);
        if (m == null || !m.isTeacher()) {
            throw new ApiError(10001, "参数错误：不是这个班级的老师");
        }
        m.showName = req.require("new_name");
        return "ok";
    }

    /** class_name, school_name: a new class with the caller as its teacher; data {class_id}. */
    private Object create(Request req) throws ApiError {
        User u = server.requireUser(req);
        String name = req.require("class_name").trim();
        boolean parentOnly = false;
        for (SchoolClass c : store.classesOf(u.userId)) {
            parentOnly = !c.member(u.userId).isTeacher();
            if (!parentOnly) {
                break;
            }
        }
        if (parentOnly) {
            throw new ApiError(12002, "家长无法创建班级，需要认证为老师");
        }
        SchoolClass c = new SchoolClass();
        c.classId = store.nextId("class");
        c.className = name;
        c.schoolName = req.param("school_name") == null ? "" : req.param("school_name");
        c.creatorId = u.userId;
        Member m = new Member();
        m.userId = u.userId;
        m.roleId = 1;
        m.showName = u.nickName.isEmpty() ? "老师" : u.nickName;
        c.members.add(m);
        store.classes.put(c.classId, c);
        return obj("class_id", c.classId);
    }

    /** class_id: {class_id, class_name, school_name, avatar_url, creator_id, member_count}. */
    private Object get(Request req) throws ApiError {
        server.requireUser(req);
        return info(requireClass(req));
    }

    /** class_name (part of it) and optional school_name: the list of classes found. */
    private Object search(Request req) throws ApiError {
        server.requireUser(req);
        String name = req.param("class_name") == null ? "" : req.param("class_name");
        String school = req.param("school_name") == null ? "" : req.param("school_name");
        JSONArray a = new JSONArray();
        for (SchoolClass c : store.classes.values()) {
            if (c.className.contains(name) && c.schoolName.contains(school)) {
                a.put(info(c));
            }
        }
        return a;
    }

    /**
     * class_id, student_name, relation (and mixkey of the class's link): a request the creator
     * accepts; with the class's own mixkey the caller is in at once.
     */
    private Object join(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = requireClass(req);
        if (c.member(u.userId) != null) {
            throw new ApiError(10001, "您已经在这个班级里了");
        }
        String[] apply = {req.require("student_name"), req.require("relation")};
        if (mixkeyOf(c).equals(req.param("mixkey"))) {
            addMember(c, u.userId, apply);
            return "joined";
        }
        Map<String, String[]> waiting = store.joinRequests.get(c.classId);
        if (waiting == null) {
            waiting = new LinkedHashMap<String, String[]>();
            store.joinRequests.put(c.classId, waiting);
        }
        waiting.put(u.userId, apply);
        return "applied";
    }

    /** class_id, apply_user_id, is_accept (1 or -1): the creator answers a join request. */
    private Object acceptJoin(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = requireClass(req);
        if (!u.userId.equals(c.creatorId)) {
            throw new ApiError(10001, "只有班级创建者可以审核");
        }
        Map<String, String[]> waiting = store.joinRequests.get(c.classId);
        String applicant = req.require("apply_user_id");
        String[] apply = waiting == null ? null : waiting.remove(applicant);
        if (apply == null) {
            throw new ApiError(10001, "没有这个申请");
        }
        if ("1".equals(req.param("is_accept")) && c.member(applicant) == null) {
            addMember(c, applicant, apply);
        }
        return c.classId;
    }

    /** class_id: the caller leaves the class. */
    private Object exit(Request req) throws ApiError {
        User u = server.requireUser(req);
        SchoolClass c = requireClass(req);
        c.members.remove(requireMember(c, u));
        return "ok";
    }

    /** class_id, background: a member sets the class card's background. */
    private Object updateBackground(Request req) throws ApiError {
        SchoolClass c = requireClass(req);
        requireMember(c, server.requireUser(req));
        c.background = req.require("background");
        return "ok";
    }

    /** class_id: {url}, the join link a member shares (its mixkey lets one in without review). */
    private Object mixUrl(Request req) throws ApiError {
        SchoolClass c = requireClass(req);
        requireMember(c, server.requireUser(req));
        return obj("url", server.getBaseUrl() + "/vip/join?class_id=" + c.classId + "&mixkey=" + mixkeyOf(c));
    }

    /** class_id, mixkey: ok when the key is the class's. */
    private Object checkMixkey(Request req) throws ApiError {
        server.requireUser(req);
        if (!mixkeyOf(requireClass(req)).equals(req.param("mixkey"))) {
            throw new ApiError(10001, "邀请链接已失效");
        }
        return "ok";
    }

    /** class_id, phone_list (comma separated): SMS invites; 11004 when every phone had one. */
    private Object batchInvite(Request req) throws ApiError {
        SchoolClass c = requireClass(req);
        requireMember(c, server.requireUser(req));
        List<String> sent = store.invitedPhones.get(c.classId);
        if (sent == null) {
            sent = new ArrayList<String>();
            store.invitedPhones.put(c.classId, sent);
        }
        int added = 0;
        for (String phone : req.require("phone_list").split("[,;\\s]+")) {
            if (phone.matches("1\\d{10}") && !sent.contains(phone)) {
                sent.add(phone);
                added++;
                // Nothing is texted here, unlike an SMS service, which would deliver the invite to
                // the phone: each new phone is only recorded as invited and written to the server
                // log.
                server.log("invite SMS to " + phone + " for class " + c.classId);
            }
        }
        if (added == 0) {
            throw new ApiError(11004, "已经邀请过了");
        }
        return added;
    }

    private SchoolClass requireClass(Request req) throws ApiError {
        SchoolClass c = store.classes.get(req.require("class_id"));
        if (c == null) {
            throw new ApiError(10001, "班级不存在");
        }
        return c;
    }

    private static Member requireMember(SchoolClass c, User u) throws ApiError {
        Member m = c.member(u.userId);
        if (m == null) {
            throw new ApiError(10001, "您不在这个班级里");
        }
        return m;
    }

    /** A parent (or, with relation 老师, a teacher) named by the student's name and the relation. */
    private void addMember(SchoolClass c, String userId, String[] apply) {
        Member m = new Member();
        m.userId = userId;
        if ("老师".equals(apply[1])) {
            m.roleId = 1;
            m.showName = apply[0];
        } else {
            m.stuId = store.nextId("student");
            m.stuName = apply[0];
            m.showName = apply[0] + apply[1];
        }
        c.members.add(m);
    }

    private static String mixkeyOf(SchoolClass c) {
        return Integer.toHexString((c.classId + ":" + c.creatorId + ":evlerix").hashCode());
    }

    private static JSONObject info(SchoolClass c) {
        try {
            JSONObject o = new JSONObject();
            o.put("class_id", c.classId);
            o.put("class_name", c.className);
            o.put("school_name", c.schoolName);
            o.put("avatar_url", c.avatarUrl);
            o.put("creator_id", c.creatorId);
            o.put("member_count", c.members.size());
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
