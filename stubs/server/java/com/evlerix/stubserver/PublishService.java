package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;
import com.evlerix.stubserver.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Publishing: the upload token, the media store's multipart form upload (token, key, file) at
 * "/", each stored file served back at "/<key>" (the app's http://img.cdn.example/<key>) by
 * MediaService, and
 * v2/statuses/post, which adds the status to the store's status collection; v1 statuses/post and
 * user/sms_limit for the one-class screens, whose teacher may also text the notice to parents.
 */
class PublishService {
    private final StubServer server;
    private final Store store;
    /** Upload tokens handed out (memory only), by token: the user it was given to. */
    private final Map<String, String> upTokens = new LinkedHashMap<String, String>();

    PublishService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/api/1.0/user/get_uptoken", this::upToken);
        server.route("/", this::upload);
        server.route("/vip/api/v2/statuses/post", this::post);
        server.route("/api/1.0/statuses/post", this::postToClass);
        server.route("/api/1.0/user/sms_limit", this::smsLimit);
    }

    /** data {uptoken}: valid for the media store's form upload. */
    private Object upToken(Request req) throws ApiError {
        User u = server.requireUser(req);
        String token = UUID.randomUUID().toString().replace("-", "");
        upTokens.put(token, u.userId);
        try {
            return new JSONObject().put("uptoken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Multipart form: token, key, file. Answers {key, size, url}; GET /<key> serves it. */
    private Object upload(Request req) throws ApiError {
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(10001, "参数错误：不是 multipart 上传");
        }
        Map<String, byte[]> parts = multipart(req.body, type.substring(b + 9).trim());
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        if (!upTokens.containsKey(token)) {
            throw new ApiError(11002, "uptoken 无效");
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8).trim() : "";
        byte[] file = parts.get("file");
        if (key.isEmpty() || key.startsWith("/") || key.contains("..") || file == null) {
            throw new ApiError(10001, "参数错误：缺少 key 或 file");
        }
        MediaService.publish(server, "/" + key, file);
        try {
            return new JSONObject().put("key", key).put("size", file.length).put("url", "/" + key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] s, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) {
                if (a[i + j] != s[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * msg_type, to_classes (URL-encoded JSON array of {class_id, type, to_user}), content,
     * attachment (URL-encoded JSON array): the status goes to each class the poster is in.
     */
    private Object post(Request req) throws ApiError {
        User u = server.requireUser(req);
        JSONArray to;
        JSONArray attachments;
        try {
            to = new JSONArray(URLDecoder.decode(req.require("to_classes"), StandardCharsets.UTF_8));
            String a = req.param("attachment");
            attachments = a == null || a.isEmpty() ? new JSONArray()
                    : new JSONArray(URLDecoder.decode(a, StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            throw new ApiError(10001, "参数错误：" + e.getMessage());
        }
        String content = req.param("content") == null ? "" : req.param("content");
        if (content.isEmpty() && attachments.length() == 0) {
            throw new ApiError(10001, "参数错误：内容为空");
        }
        int posted = 0;
        for (int i = 0; i < to.length(); i++) {
            JSONObject r = to.optJSONObject(i);
            String classId = r == null ? "" : r.optString("class_id");
            Store.SchoolClass c = store.classes.get(classId);
            if (c == null || c.member(u.userId) == null) {
                continue;
            }
            addStatus(u, c, req.param("msg_type"), content, attachments);
            posted++;
        }
        if (posted == 0) {
            throw new ApiError(10001, "参数错误：没有可发布的班级");
        }
        return "ok";
    }

    /** class_id: data {count}, the SMS the class may still send. */
    private Object smsLimit(Request req) throws ApiError {
        Store.SchoolClass c = store.classes.get(req.require("class_id"));
        if (c == null || c.member(server.requireUser(req).userId) == null) {
            throw new ApiError(10001, "参数错误：不是该班成员");
        }
        Integer left = store.smsLeft.get(c.classId);
        try {
            return new JSONObject().put("count", left == null ? Store.SMS_QUOTA : left);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One class: class_id, s_type, scope, content, is_all, with_users (URL-encoded JSON array of
     * user ids), and images (URL-encoded JSON array of media keys) or send_msg 1: a teacher texts
     * the content to every parent (is_all 1) or to with_users, out of the class's SMS left.
     * data {msg_id}.
     */
    private Object postToClass(Request req) throws ApiError {
        User u = server.requireUser(req);
        Store.SchoolClass c = store.classes.get(req.require("class_id"));
        Store.Member me = c == null ? null : c.member(u.userId);
        if (me == null) {
            throw new ApiError(10001, "参数错误：不是该班成员");
        }
        JSONArray attachments = new JSONArray();
        try {
            if ("1".equals(req.param("send_msg"))) {
                int texts = 0;
                if ("1".equals(req.param("is_all"))) {
                    for (Store.Member m : c.members) {
                        texts += m.isTeacher() ? 0 : 1;
                    }
                } else {
                    texts = new JSONArray(URLDecoder.decode(req.require("with_users"), StandardCharsets.UTF_8)).length();
                }
                Integer left = store.smsLeft.get(c.classId);
                left = left == null ? Store.SMS_QUOTA : left;
                if (!me.isTeacher() || texts > left) {
                    throw new ApiError(10001, "短信余量不足");
                }
                // Only the class's remaining count drops here. No text reaches the parents, unlike
                // a real SMS send, which would deliver the content to each counted recipient.
                store.smsLeft.put(c.classId, left - texts);
            } else if (req.param("images") != null && !req.param("images").isEmpty()) {
                JSONArray keys = new JSONArray(URLDecoder.decode(req.param("images"), StandardCharsets.UTF_8));
                for (int i = 0; i < keys.length(); i++) {
                    attachments.put(new JSONObject().put("url", "http://img.cdn.example/" + keys.getString(i)).put("msg_type", 1));
                }
            }
            String content = req.param("content") == null ? "" : req.param("content");
            if (content.isEmpty() && attachments.length() == 0) {
                throw new ApiError(10001, "参数错误：内容为空");
            }
            Store.Status s = addStatus(u, c, "1", content, attachments);
            s.sType = Integer.parseInt(req.require("s_type"));
            s.scope = Integer.parseInt(req.require("scope"));
            return new JSONObject().put("msg_id", s.msgId);
        } catch (JSONException | IllegalArgumentException e) {
            throw new ApiError(10001, "参数错误：" + e.getMessage());
        }
    }

    private Store.Status addStatus(User u, Store.SchoolClass c, String msgType, String content,
            JSONArray attachments) {
        Store.Status s = new Store.Status();
        s.msgId = store.nextId("status");
        s.classId = c.classId;
        s.userId = u.userId;
        s.content = content;
        s.msgType = msgType == null || msgType.isEmpty() ? 1 : Integer.parseInt(msgType);
        s.creationDate = System.currentTimeMillis();
        s.attachment = attachments;
        store.statuses.add(s);
        return s;
    }
}
