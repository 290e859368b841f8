package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account service (`/vip/account/...`) and the SMS code senders: check phone, send code,
 * register, log in by password and by code, update password, refresh token, log out, avatar.
 */
class AccountService {
    private final StubServer server;
    private final Store store;

    AccountService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/vip/account/passport/login.json", this::login);
        server.route("/vip/account/passport/active_login.json", this::activeLogin);
        server.route("/vip/account/passport/updateClientToken.json", this::updateClientToken);
        server.route("/vip/account/passport/logout.json", this::logout);
        server.route("/vip/account/user/register.json", this::registerUser);
        server.route("/vip/account/user/checkPhone.json", this::checkPhone);
        server.route("/vip/account/user/update_password.json", this::updatePassword);
        // The real service texts the code; here it goes to the log (and StubServer.getSmsCode).
        server.route("/vip/api/send/random", this::sendCode);
        server.route("/api/1.0/passport/get_reg_code", this::sendCode);
        server.route("/api/1.0/user/update_avatar", this::updateAvatar);
    }

    /** phone + password. 12005 unknown phone, 11001 wrong (or never set) password. */
    private Object login(Request req) throws ApiError {
        String phone = req.require("phone");
        String password = req.param("password");
        User u = store.userByPhone(phone);
        if (u == null) {
            throw new ApiError(12005, "该手机号未注册");
        }
        if (u.password == null || password == null || !u.password.equals(password)) {
            throw new ApiError(11001, "手机号或密码错误");
        }
        return loggedIn(u);
    }

    /** phone + code (forgot password): 12005 unknown phone, 12001 wrong code. */
    private Object activeLogin(Request req) throws ApiError {
        String phone = req.require("phone");
        String code = req.require("code");
        User u = store.userByPhone(phone);
        if (u == null) {
            throw new ApiError(12005, "该手机号未注册");
        }
        if (!store.useSmsCode(phone, code)) {
            throw new ApiError(12001, "验证码输入有误");
        }
        return loggedIn(u);
    }

    /** nickname + phone + checkcode: 12004 registered, 12001 wrong code; logs the new user in. */
    private Object registerUser(Request req) throws ApiError {
        String phone = req.require("phone");
        String code = req.require("checkcode");
        String nickname = req.param("nickname");
        if (store.userByPhone(phone) != null) {
            throw new ApiError(12004, "该手机号已注册");
        }
        if (!store.useSmsCode(phone, code)) {
            throw new ApiError(12001, "验证码输入有误");
        }
        User u = store.newUser(phone, nickname);
        server.log("registered user " + u.userId + " (" + phone + ")");
        return loggedIn(u);
    }

    /** Only err_code matters: 12004 registered, 12005 not registered. */
    private Object checkPhone(Request req) throws ApiError {
        String phone = req.require("phone");
        if (store.userByPhone(phone) != null) {
            throw new ApiError(12004, "该手机号已注册");
        }
        throw new ApiError(12005, "该手机号未注册");
    }

    private Object sendCode(Request req) throws ApiError {
        String phone = req.param("phone");
        if (phone == null || phone.isEmpty()) {
            phone = req.require("mobile");
        }
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(10001, "手机号格式不正确");
        }
        String code = store.newSmsCode(phone);
        server.log("SMS to " + phone + ": 验证码 " + code);
        return "ok";
    }

    /**
     * password (as the app encodes it), for the user of access_token (sent alone on a first
     * login, when the app has no login flag). Ends the first login.
     */
    private Object updatePassword(Request req) throws ApiError {
        User u = server.requireUser(req);
        u.password = req.require("password");
        u.firstLogin = false;
        return "ok";
    }

    /** A new token in data.token (and data.access_token); 11002 when the token is unknown. */
    private Object updateClientToken(Request req) throws ApiError {
        User u = server.requireUser(req);
        String token = store.newToken(u);
        server.getXmpp().setAccount(u.userId, token);
        try {
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("access_token", token);
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the session: the token (and so the XMPP password) stops working. */
    private Object logout(Request req) throws ApiError {
        User u = server.requireUser(req);
        String unknown = store.newToken(u);
        u.token = null;
        server.getXmpp().setAccount(u.userId, unknown);
        return "ok";
    }

    private Object updateAvatar(Request req) throws ApiError {
        User u = server.requireUser(req);
        u.avatarUrl = req.require("avatar_url");
        return "ok";
    }

    /**
     * Issues a token, sets the XMPP account's password to it and answers the login data:
     * {access_token, user_info{user_id, nick_name, avatar_url, phone, is_first_login}, xmpp_info}.
     * is_first_login is 1 while the user has never chosen a password (the app then opens the
     * password screen), 0 otherwise.
     */
    private Object loggedIn(User u) {
        String token = store.newToken(u);
        server.getXmpp().setAccount(u.userId, token);
        try {
            JSONObject info = new JSONObject();
            info.put("user_id", u.userId);
            info.put("nick_name", u.nickName);
            info.put("avatar_url", u.avatarUrl);
            info.put("phone", u.phone);
            info.put("is_first_login", u.firstLogin ? 1 : 0);
            JSONObject data = new JSONObject();
            data.put("access_token", token);
            data.put("user_info", info);
            data.put("xmpp_info", server.getXmpp().info());
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
