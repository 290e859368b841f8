-- Prosody configuration of the local XMPP server used by runs and tests of the app
-- (with the local stand-in of the app's API server in stubs/server). Listens on 127.0.0.1
-- only, on port 5222 (or $EVLERIX_XMPP_PORT), without required encryption. Start it with stubs/prosody/start.sh.
-- Its data, pidfile and log go to $EVLERIX_PROSODY_DIR (default /tmp/evlerix-prosody).
-- The virtual host "evlerix.local" is the XMPP domain that the API server hands out in
-- xmpp_info; accounts are <user_id>@evlerix.local, made by the API server (prosodyctl register).

local dir = ENV_EVLERIX_PROSODY_DIR or "/tmp/evlerix-prosody"

data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs" -- empty: no TLS
log = {
    info = dir .. "/prosody.log";
    error = dir .. "/prosody.err";
}

-- CI runs everything as root; prosody refuses root unless told.
run_as_root = true

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_EVLERIX_XMPP_PORT) or 5222 }

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "private";
    "vcard";
    "version";
    "uptime";
    "time";
    "ping";
    "posix";
}
-- No server-to-server links, no TLS (no certificate is made for a local run).
modules_disabled = { "s2s"; "tls" }

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"

VirtualHost "evlerix.local"

-- Group chats of class rooms.
Component "conference.evlerix.local" "muc"
    restrict_room_creation = false
    -- A class room is made by its first member's join and is open at once (no owner setup).
    muc_room_locking = false
