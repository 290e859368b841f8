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
 * Classes and their members: the user's class list, a user's info, and the names a member
 * edits. Class creation, search, join, invites and contacts come with issue 12.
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
}
