package com.evlerix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP side of the stand-in: what xmpp_info answers, and the users' accounts on the local
 * prosody (stubs/prosody). An account is `<user_id>@<domain>` with the user's current access_token
 * as its password; it is (re)set with `prosodyctl register`, which creates or overwrites, each
 * time a token is issued. Works whether or not prosody is running (prosodyctl writes its data).
 */
public class Xmpp {
    private final StubServer.Options options;
    private final StubServer server;
    private final String prosodyctl;

    Xmpp(StubServer.Options options, StubServer server) {
        this.options = options;
        this.server = server;
        String found = null;
        for (String p : new String[] {"/usr/bin/prosodyctl", "/usr/local/bin/prosodyctl"}) {
            if (new File(p).canExecute()) {
                found = p;
                break;
            }
        }
        this.prosodyctl = found;
        if (options.prosodyConfig != null && found == null) {
            server.log("prosodyctl not found: no XMPP accounts will be made (apt-get install -y prosody)");
        }
    }

    public boolean isEnabled() {
        return options.prosodyConfig != null && prosodyctl != null;
    }

    public String getDomain() {
        return options.xmppDomain;
    }

    /** The xmpp_info object of a login answer. */
    public JSONObject info() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ip", options.xmppHost);
        o.put("domain", options.xmppDomain);
        o.put("port", options.xmppPort);
        return o;
    }

    /** Creates the user's account, or sets its password; false (and logged) on failure. */
    public boolean setAccount(String userId, String password) {
        if (!isEnabled()) {
            return false;
        }
        ProcessBuilder pb = new ProcessBuilder(prosodyctl, "--config",
                options.prosodyConfig.getAbsolutePath(), "register", userId, options.xmppDomain, password);
        pb.redirectErrorStream(true);
        File dir = options.prosodyDir.getAbsoluteFile();
        new File(dir, "data").mkdirs();
        new File(dir, "certs").mkdirs();
        pb.environment().put("EVLERIX_PROSODY_DIR", dir.getPath());
        try {
            Process p = pb.start();
            p.getOutputStream().close();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroy();
                server.log("prosodyctl register " + userId + " timed out");
                return false;
            }
            if (p.exitValue() != 0) {
                server.log("prosodyctl register " + userId + " failed (" + p.exitValue() + "): "
                        + new String(out.toByteArray(), StandardCharsets.UTF_8).trim());
                return false;
            }
            server.log("XMPP account " + userId + "@" + options.xmppDomain + " set");
            return true;
        } catch (Exception e) {
            server.log("prosodyctl register " + userId + " failed: " + e);
            return false;
        }
    }
}
