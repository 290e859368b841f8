package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The personal tab's settings: feedback, nickname, and a teacher's "hide my phone number" flag.
 * (The avatar's upload and update_avatar are in PublishService and AccountService.)
 */
class PersonalService {
    private final StubServer server;
    private final Store store;

    PersonalService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/api/1.0/feedback/post", this::feedback);
        server.route("/api/1.0/user/update_nickname", this::updateNickname);
        server.route("/vip/api/teacher/getShutPhoneFlag", this::getShutPhone);
        server.route("/vip/api/teacher/updateShutPhoneFlag", this::updateShutPhone);
    }

    /** content: kept with the sender's id. */
    private Object feedback(Request req) throws ApiError {
        User u = server.requireUser(req);
        store.feedback.add(new String[] { u.userId, req.require("content") });
        return "ok";
    }

    private Object updateNickname(Request req) throws ApiError {
        User u = server.requireUser(req);
        u.nickName = req.require("nickname");
        return "ok";
    }

    /** data {is_shut_phone_number: 1 hidden, 0 shown}; teachers only (others 10001). */
    private Object getShutPhone(Request req) throws ApiError {
        User u = server.requireTeacher(req);
        try {
            return new JSONObject().put("is_shut_phone_number", store.shutPhone.contains(u.userId) ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object updateShutPhone(Request req) throws ApiError {
        User u = server.requireTeacher(req);
        String flag = req.require("is_shut_phone_number");
        if (flag.equals("1")) {
            store.shutPhone.add(u.userId);
        } else if (flag.equals("0")) {
            store.shutPhone.remove(u.userId);
        } else {
            throw new ApiError(10001, "参数错误：is_shut_phone_number");
        }
        return "ok";
    }
}
