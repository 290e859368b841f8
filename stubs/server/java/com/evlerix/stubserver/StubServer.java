/*
 * A local stand-in for the app's API server, for runs and tests (not part of the app).
 *
 * The app's fixed hosts (203.0.113.x, *.example) are rewritten to this server by the app's
 * `evlerix.server` system property, so every family of the real service arrives here and is
 * routed by PATH only: the account service `/vip/account/...`, the VIP API `/vip/api/...` and
 * `/api/1.0/...`. Every request is a POST of form fields (plus `api_version=v1` in the query);
 * every answer is `{err_code, err_msg, data}`. The work is done for real on the state held in
 * memory (Store), optionally persisted to a JSON data file; a seed file may give a school with a
 * class, a teacher and a parent. SMS codes that the real service would text are printed to the
 * log. Each user gets an XMPP account `<user_id>@<domain>` on the local prosody
 * (stubs/prosody), whose password is the user's current access_token.
 *
 * In-process (tests):   StubServer s = StubServer.start(StubServer.Options.defaults());
 *                       System.setProperty("evlerix.server", s.getBaseUrl()); ... s.stop();
 * From the command line: java -cp <test class path> com.evlerix.stubserver.StubServer
 *                       [--port 8080] [--seed stubs/server/seed.json] [--data FILE] [--log FILE]
 *                       [--domain evlerix.local] [--xmpp-host 127.0.0.1] [--xmpp-port 5222]
 *                       [--prosody-config stubs/prosody/prosody.cfg.lua] [--prosody-dir DIR]
 *                       [--no-xmpp]
 */
package com.evlerix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Start options; every field has a usable default. */
    public static class Options {
        /** 0 = any free port (read it back with getPort()). */
        public int port = 0;
        /** Seed used when there is no data file yet (null = start empty). */
        public File seedFile;
        /** State is loaded from and saved to this file after each request (null = memory only). */
        public File dataFile;
        /** Log file (null = standard error only). */
        public File logFile;
        /** What xmpp_info hands out: this machine, where stubs/prosody/start.sh listens. */
        public String xmppHost = "127.0.0.1";
        public int xmppPort = System.getenv("EVLERIX_XMPP_PORT") != null
                ? Integer.parseInt(System.getenv("EVLERIX_XMPP_PORT")) : 5222;
        public String xmppDomain = "evlerix.local";
        /** prosody configuration used by `prosodyctl register` (null = no XMPP accounts made). */
        public File prosodyConfig;
        /** prosody's data/pidfile/log dir, as start.sh and the configuration read it. */
        public File prosodyDir = new File(System.getenv("EVLERIX_PROSODY_DIR") != null
                ? System.getenv("EVLERIX_PROSODY_DIR") : "/tmp/evlerix-prosody");

        /** The seed and prosody configuration of this repository when run from its root. */
        public static Options defaults() {
            Options o = new Options();
            File seed = new File("stubs/server/seed.json");
            if (seed.isFile()) {
                o.seedFile = seed;
            }
            File cfg = new File("stubs/prosody/prosody.cfg.lua");
            if (cfg.isFile()) {
                o.prosodyConfig = cfg;
            }
            return o;
        }
    }

    /** One endpoint: does the work and returns `data` (JSONObject, JSONArray or "ok"). */
    public interface Handler {
        Object handle(Request req) throws ApiError;
    }

    /** An answer other than success: `err_code` and `err_msg` of the envelope. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Options options;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Store store;
    private final Xmpp xmpp;
    private HttpServer http;
    private ExecutorService executor;
    private PrintStream logFile;

    private StubServer(Options options) throws IOException {
        this.options = options;
        if (options.logFile != null) {
            File parent = options.logFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            logFile = new PrintStream(new FileOutputStream(options.logFile, true), true, "UTF-8");
        }
        store = Store.open(options.seedFile, options.dataFile, this);
        xmpp = new Xmpp(options, this);

        // Each area registers its endpoints here (one class per area of the real service).
        new AccountService(this).register();
        new ClassService(this).register();
        new StatusService(this).register();
        new PublishService(this).register();
        new PersonalService(this).register();
        new RoomService(this).register();
        new MediaService(this).register();
        new ChatService(this).register();
    }

    /** Starts the server on 127.0.0.1. */
    public static StubServer start(Options options) throws IOException {
        StubServer s = new StubServer(options);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", options.port), 0);
        s.http.createContext("/", s::serve);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        s.log("stub API server on " + s.getBaseUrl() + " (XMPP " + options.xmppHost + ":"
                + options.xmppPort + ", domain " + options.xmppDomain + ", accounts "
                + (s.xmpp.isEnabled() ? "by prosodyctl" : "not made") + ")");
        return s;
    }

    /** Starts it with Options.defaults() on the given port (0 = any free one). */
    public static StubServer start(int port) throws IOException {
        Options o = Options.defaults();
        o.port = port;
        return start(o);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's `evlerix.server` property, e.g. http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Store getStore() {
        return store;
    }

    public Xmpp getXmpp() {
        return xmpp;
    }

    public Options getOptions() {
        return options;
    }

    /** The last SMS code sent to a phone and not yet used (null if none): tests read it here. */
    public String getSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodeOf(phone);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
        synchronized (store) {
            store.save();
        }
        log("stub API server stopped");
        if (logFile != null) {
            logFile.close();
        }
    }

    /**
     * The user whose access_token the request carries (with user_id, if sent, agreeing); else
     * 11002, on which the app logs out.
     */
    public Store.User requireUser(Request req) throws ApiError {
        Store.User u = store.userByToken(req.param("access_token"));
        String userId = req.param("user_id");
        if (u == null || (userId != null && !userId.isEmpty() && !userId.equals(u.userId))) {
            throw new ApiError(11002, "token 失效");
        }
        return u;
    }

    /** requireUser, who must teach in one of his classes; else 10001 (the teacher/ settings). */
    public Store.User requireTeacher(Request req) throws ApiError {
        Store.User u = requireUser(req);
        for (Store.SchoolClass c : store.classesOf(u.userId)) {
            if (c.member(u.userId).isTeacher()) {
                return u;
            }
        }
        throw new ApiError(10001, "只有老师可以设置");
    }

    /** Adds an endpoint; the path is the URL's path, e.g. "/vip/account/passport/login.json". */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    public synchronized void log(String line) {
        String s = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [stub-server] " + line;
        System.err.println(s);
        if (logFile != null) {
            logFile.println(s);
        }
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = normalize(ex.getRequestURI().getRawPath());
            Handler handler = routes.get(path);
            if (handler == null) {
                log(ex.getRequestMethod() + " " + path + " -> no such endpoint");
                JSONObject body = envelope(10001, "no such endpoint: " + path, "");
                send(ex, 404, "application/json; charset=utf-8", bytes(body.toString()));
                return;
            }
            Request req = new Request(ex, readAll(ex.getRequestBody()));
            JSONObject answer;
            synchronized (store) {
                try {
                    Object data = handler.handle(req);
                    answer = envelope(0, "", data == null ? "ok" : data);
                } catch (ApiError e) {
                    answer = envelope(e.code, e.getMessage(), "");
                }
                store.save();
            }
            log(ex.getRequestMethod() + " " + path + " " + req.describe() + " -> "
                    + answer.optInt("err_code") + (answer.optInt("err_code") != 0
                    ? " " + answer.optString("err_msg") : ""));
            send(ex, 200, "application/json; charset=utf-8", bytes(answer.toString()));
        } catch (Throwable t) {
            log("internal error: " + t);
            t.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8",
                        bytes(envelope(-1000, "server error: " + t, "").toString()));
            } catch (Throwable ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("err_code", code);
            o.put("err_msg", msg == null ? "" : msg);
            o.put("data", data);
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Sends a whole answer (also used by endpoints that serve files). */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses `a=b&c=d` (UTF-8) into the map; later values win. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** One request: the form fields of the query and of the body, and the raw body. */
    public static class Request {
        public final HttpExchange exchange;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<String, String>();

        Request(HttpExchange ex, byte[] body) {
            this.exchange = ex;
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8).trim(), params);
            }
        }

        /** A field, trimmed; names are also matched with stray spaces ("class_id "). */
        public String param(String name) {
            String v = params.get(name);
            if (v == null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey().trim().equals(name)) {
                        v = e.getValue();
                        break;
                    }
                }
            }
            return v == null ? null : v.trim();
        }

        /** A field that must be present and non-empty, else 10001 参数错误. */
        public String require(String name) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(10001, "参数错误：缺少 " + name);
            }
            return v;
        }

        String describe() {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : params.entrySet()) {
                String k = e.getKey();
                if (k.equals("api_version") || k.equals("device_id") || k.equals("version")
                        || k.equals("device_type")) {
                    continue;
                }
                String v = e.getValue();
                if (k.contains("password") || k.equals("access_token")) {
                    v = "***";
                } else if (v.length() > 60) {
                    v = v.substring(0, 60) + "…";
                }
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(k).append('=').append(v);
            }
            return sb.append('}').toString();
        }
    }

    public static void main(String[] args) throws Exception {
        Options o = Options.defaults();
        o.port = 8080;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--no-xmpp")) {
                o.prosodyConfig = null;
                continue;
            }
            if (i + 1 >= args.length) {
                usage("missing value after " + a);
            }
            String v = args[++i];
            switch (a) {
                case "--port": o.port = Integer.parseInt(v); break;
                case "--seed": o.seedFile = v.isEmpty() ? null : new File(v); break;
                case "--data": o.dataFile = new File(v); break;
                case "--log": o.logFile = new File(v); break;
                case "--domain": o.xmppDomain = v; break;
                case "--xmpp-host": o.xmppHost = v; break;
                case "--xmpp-port": o.xmppPort = Integer.parseInt(v); break;
                case "--prosody-config": o.prosodyConfig = new File(v); break;
                case "--prosody-dir": o.prosodyDir = new File(v); break;
                default: usage("unknown option " + a);
            }
        }
        StubServer s = start(o);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("evlerix.server=" + s.getBaseUrl());
        Thread.currentThread().join();
    }

    private static void usage(String why) {
        System.err.println(why);
        System.err.println("usage: StubServer [--port N] [--seed FILE] [--data FILE] [--log FILE] [--domain D]"
                + " [--xmpp-host H] [--xmpp-port P] [--prosody-config FILE] [--prosody-dir DIR] [--no-xmpp]");
        System.exit(2);
    }
}
