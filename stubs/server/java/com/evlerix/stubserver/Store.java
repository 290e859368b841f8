package com.evlerix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's state: accounts, classes and their members (and, as the later areas come
 * in, their own collections). Callers hold the lock of the store (StubServer does it for every
 * request). The JSON form is the one of the seed file and of the data file:
 * <pre>
 * { "seq": {"user": 10003, "class": 20002, "student": 30002},
 *   "users": [ {user_id, phone, nick_name, password, first_login, avatar_url, token} ],
 *   "classes": [ {class_id, class_name, school_name, avatar_url, background, notice, creator_id,
 *                 members: [ {user_id, role_id (1 teacher, 0 parent), show_name, tags,
 *                             stu_id, stu_name} ]} ] }
 * </pre>
 */
public class Store {

    public static class User {
        public String userId;
        public String phone;
        public String nickName = "";
        /** As the app sends it; null until the user sets one. */
        public String password;
        /** True until the user chooses a password himself (answered as is_first_login 1). */
        public boolean firstLogin = true;
        public String avatarUrl = "";
        /** Current access token (also the XMPP password); null when logged out. */
        public String token;

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("user_id", userId);
            o.put("phone", phone);
            o.put("nick_name", nickName);
            o.put("password", password == null ? JSONObject.NULL : password);
            o.put("first_login", firstLogin);
            o.put("avatar_url", avatarUrl);
            o.put("token", token == null ? JSONObject.NULL : token);
            return o;
        }

        static User fromJson(JSONObject o) {
            User u = new User();
            u.userId = o.optString("user_id");
            u.phone = o.optString("phone");
            u.nickName = o.optString("nick_name", "");
            u.password = o.isNull("password") ? null : o.optString("password");
            u.firstLogin = o.optBoolean("first_login", u.password == null);
            u.avatarUrl = o.optString("avatar_url", "");
            u.token = o.isNull("token") ? null : o.optString("token");
            return u;
        }
    }

    public static class Member {
        public String userId;
        /** 1 teacher, 0 parent (the app edits a student's name when the role is 0). */
        public int roleId;
        public String showName = "";
        /** A teacher's subject, e.g. "语文". */
        public String tags = "";
        /** A parent's child in the class. */
        public String stuId = "";
        public String stuName = "";

        public boolean isTeacher() {
            return roleId != 0;
        }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("user_id", userId);
            o.put("role_id", roleId);
            o.put("show_name", showName);
            o.put("tags", tags);
            o.put("stu_id", stuId);
            o.put("stu_name", stuName);
            return o;
        }

        static Member fromJson(JSONObject o) {
            Member m = new Member();
            m.userId = o.optString("user_id");
            m.roleId = o.optInt("role_id", 0);
            m.showName = o.optString("show_name", "");
            m.tags = o.optString("tags", "");
            m.stuId = o.optString("stu_id", "");
            m.stuName = o.optString("stu_name", "");
            return m;
        }
    }

    public static class SchoolClass {
        public String classId;
        public String className = "";
        public String schoolName = "";
        public String avatarUrl = "";
        public String background = "";
        public String notice = "";
        public String creatorId = "";
        public final List<Member> members = new ArrayList<Member>();

        public Member member(String userId) {
            for (Member m : members) {
                if (m.userId.equals(userId)) {
                    return m;
                }
            }
            return null;
        }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("class_id", classId);
            o.put("class_name", className);
            o.put("school_name", schoolName);
            o.put("avatar_url", avatarUrl);
            o.put("background", background);
            o.put("notice", notice);
            o.put("creator_id", creatorId);
            JSONArray a = new JSONArray();
            for (Member m : members) {
                a.put(m.toJson());
            }
            o.put("members", a);
            return o;
        }

        static SchoolClass fromJson(JSONObject o) {
            SchoolClass c = new SchoolClass();
            c.classId = o.optString("class_id");
            c.className = o.optString("class_name", "");
            c.schoolName = o.optString("school_name", "");
            c.avatarUrl = o.optString("avatar_url", "");
            c.background = o.optString("background", "");
            c.notice = o.optString("notice", "");
            c.creatorId = o.optString("creator_id", "");
            JSONArray a = o.optJSONArray("members");
            for (int i = 0; a != null && i < a.length(); i++) {
                c.members.add(Member.fromJson(a.optJSONObject(i)));
            }
            return c;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, SchoolClass> classes = new LinkedHashMap<String, SchoolClass>();
    // Later areas keep their collections here too (and in load/toJson below).
    /** Media files served by MediaService, by path (memory only). */
    public final Map<String, byte[]> media = new LinkedHashMap<String, byte[]>();
    /**
     * Chat rooms (memory only): room_id -> {class_id, room_name, notice, users: [id], quiet: [id]};
     * "class-classId" and "chat-classId-userId" (a one-to-one chat) hold only quiet.
     */
    public final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
    /** Muted members (memory only): "classId/userId". */
    public final java.util.Set<String> gagged = new java.util.HashSet<String>();
    /** Public accounts (memory only): paccount_id -> {name, avatar_url, description, followers: [id]}. */
    public final Map<String, JSONObject> paccounts = new LinkedHashMap<String, JSONObject>();
    /** Teachers' consultation hours (memory only), by user id: the getChatSchedule data. */
    public final Map<String, JSONObject> chatSchedules = new LinkedHashMap<String, JSONObject>();
    /** Class states, oldest first; msg ids from nextId("status"). */
    public final List<Status> statuses = new ArrayList<Status>();
    /** SMS a class may still send this month (memory only); a class not listed has SMS_QUOTA. */
    public final Map<String, Integer> smsLeft = new LinkedHashMap<String, Integer>();
    public static final int SMS_QUOTA = 100;

    /** One post in one class; digg/receipt lists hold user ids. */
    public static class Status {
        public String msgId, classId, userId, content = "";
        public int msgType = 1, sType = 1, scope;
        /** Milliseconds. */
        public long creationDate;
        public JSONArray attachment = new JSONArray();
        public final List<String> diggs = new ArrayList<String>();
        public final List<String> receipts = new ArrayList<String>();
        /** Comments {user_id, comment}, oldest first. */
        public JSONArray comments = new JSONArray();

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("msg_id", msgId).put("class_id", classId).put("user_id", userId)
                    .put("content", content).put("msg_type", msgType).put("s_type", sType).put("scope", scope)
                    .put("creation_date", creationDate).put("attachment", attachment)
                    .put("diggs", new JSONArray(diggs)).put("receipts", new JSONArray(receipts)).put("comments", comments);
        }

        static Status fromJson(JSONObject o) {
            Status s = new Status();
            s.msgId = o.optString("msg_id");
            s.classId = o.optString("class_id");
            s.userId = o.optString("user_id");
            s.content = o.optString("content", "");
            s.msgType = o.optInt("msg_type", 1);
            s.sType = o.optInt("s_type", 1);
            s.scope = o.optInt("scope", 0);
            s.creationDate = o.optLong("creation_date");
            s.attachment = o.optJSONArray("attachment") != null ? o.optJSONArray("attachment") : new JSONArray();
            s.comments = o.optJSONArray("comments") != null ? o.optJSONArray("comments") : new JSONArray();
            JSONArray d = o.optJSONArray("diggs"), r = o.optJSONArray("receipts");
            for (int i = 0; d != null && i < d.length(); i++) {
                s.diggs.add(d.optString(i));
            }
            for (int i = 0; r != null && i < r.length(); i++) {
                s.receipts.add(r.optString(i));
            }
            return s;
        }
    }

    public Status status(String msgId) {
        for (Status s : statuses) {
            if (s.msgId.equals(msgId)) {
                return s;
            }
        }
        return null;
    }
    /** Classes (memory only): join requests by class then applicant {student_name, relation}; phones invited by SMS by class. */
    public final Map<String, Map<String, String[]>> joinRequests = new LinkedHashMap<String, Map<String, String[]>>();
    public final Map<String, List<String>> invitedPhones = new LinkedHashMap<String, List<String>>();
    /** Personal (memory only): feedback {user_id, content}; teachers hiding their phone. */
    public final List<String[]> feedback = new ArrayList<String[]>();
    public final java.util.Set<String> shutPhone = new java.util.LinkedHashSet<String>();

    /** SMS codes sent and not yet used, by phone (memory only). */
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final Map<String, Long> seq = new LinkedHashMap<String, Long>();
    private final SecureRandom random = new SecureRandom();
    private final File dataFile;
    private final StubServer server;

    private Store(File dataFile, StubServer server) {
        this.dataFile = dataFile;
        this.server = server;
        seq.put("user", 10001L);
        seq.put("class", 20001L);
        seq.put("student", 30001L);
        seq.put("status", 50001L);
    }

    /** The data file's state if it exists, else the seed's, else an empty store. */
    static Store open(File seedFile, File dataFile, StubServer server) throws IOException {
        Store s = new Store(dataFile, server);
        File from = dataFile != null && dataFile.isFile() && dataFile.length() > 0 ? dataFile : seedFile;
        if (from != null) {
            try {
                s.load(new JSONObject(new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException("bad JSON in " + from + ": " + e.getMessage(), e);
            }
            server.log("state loaded from " + from + ": " + s.users.size() + " users, "
                    + s.classes.size() + " classes");
        }
        return s;
    }

    private void load(JSONObject o) {
        JSONObject sq = o.optJSONObject("seq");
        if (sq != null) {
            for (String k : seq.keySet().toArray(new String[0])) {
                seq.put(k, Math.max(seq.get(k), sq.optLong(k, 0)));
            }
        }
        JSONArray a = o.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            User u = User.fromJson(a.optJSONObject(i));
            users.put(u.userId, u);
            bump("user", u.userId);
        }
        a = o.optJSONArray("classes");
        for (int i = 0; a != null && i < a.length(); i++) {
            SchoolClass c = SchoolClass.fromJson(a.optJSONObject(i));
            classes.put(c.classId, c);
            bump("class", c.classId);
            for (Member m : c.members) {
                bump("student", m.stuId);
            }
        }
        a = o.optJSONArray("statuses");
        for (int i = 0; a != null && i < a.length(); i++) {
            statuses.add(Status.fromJson(a.optJSONObject(i)));
            bump("status", statuses.get(i).msgId);
        }
    }

    /** Keeps a counter above the ids already taken. */
    private void bump(String kind, String id) {
        try {
            long n = Long.parseLong(id);
            if (n >= seq.get(kind)) {
                seq.put(kind, n + 1);
            }
        } catch (NumberFormatException ignored) {
            // not a numeric id: nothing to keep clear of
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("seq", new JSONObject(seq));
        JSONArray a = new JSONArray();
        for (User u : users.values()) {
            a.put(u.toJson());
        }
        o.put("users", a);
        a = new JSONArray();
        for (SchoolClass c : classes.values()) {
            a.put(c.toJson());
        }
        o.put("classes", a);
        a = new JSONArray();
        for (Status st : statuses) {
            a.put(st.toJson());
        }
        o.put("statuses", a);
        return o;
    }

    /** Writes the data file, if one was given. */
    void save() {
        if (dataFile == null) {
            return;
        }
        try {
            File abs = dataFile.getAbsoluteFile();
            abs.getParentFile().mkdirs();
            File tmp = new File(abs.getPath() + ".tmp");
            Files.write(tmp.toPath(), toJson().toString(2).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), abs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | JSONException e) {
            server.log("could not save " + dataFile + ": " + e);
        }
    }

    /** The next id of a kind ("user", "class", "student", or a new kind of a later area). */
    public String nextId(String kind) {
        Long n = seq.get(kind);
        if (n == null) {
            n = 1L;
        }
        seq.put(kind, n + 1);
        return String.valueOf(n);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public User newUser(String phone, String nickName) {
        User u = new User();
        u.userId = nextId("user");
        u.phone = phone;
        u.nickName = nickName == null ? "" : nickName;
        users.put(u.userId, u);
        return u;
    }

    /** A new random access token for the user, replacing the previous one. */
    public String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        u.token = sb.toString();
        return u.token;
    }

    /** A new 6-digit code for the phone (replacing an unused one). */
    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    /** True, and the code is used up, if it is the one last sent to the phone. */
    public boolean useSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    public List<SchoolClass> classesOf(String userId) {
        List<SchoolClass> list = new ArrayList<SchoolClass>();
        for (SchoolClass c : classes.values()) {
            if (c.member(userId) != null) {
                list.add(c);
            }
        }
        return list;
    }
}
