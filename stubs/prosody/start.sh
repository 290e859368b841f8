#!/usr/bin/env bash
# Starts the local XMPP server (Debian's prosody) with stubs/prosody/prosody.cfg.lua and waits
# until 127.0.0.1:5222 (or $EVLERIX_XMPP_PORT) answers. Data, pidfile and log: $EVLERIX_PROSODY_DIR (default
# /tmp/evlerix-prosody). Does nothing if it is already running. Stop it with stop.sh.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
export EVLERIX_PROSODY_DIR="${EVLERIX_PROSODY_DIR:-/tmp/evlerix-prosody}"
mkdir -p "$EVLERIX_PROSODY_DIR/data" "$EVLERIX_PROSODY_DIR/certs"
PIDFILE="$EVLERIX_PROSODY_DIR/prosody.pid"
PORT="${EVLERIX_XMPP_PORT:-5222}"

answers() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null && answers; then
  echo "prosody already running (pid $(cat "$PIDFILE"))"
  exit 0
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
if answers; then
  echo "127.0.0.1:$PORT is taken by another server (Debian's own prosody service? stop it:" \
       "service prosody stop)" >&2
  exit 1
fi
rm -f "$PIDFILE"
prosody --config "$HERE/prosody.cfg.lua" -D
for _ in $(seq 1 100); do
  if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null && answers; then
    echo "prosody listening on 127.0.0.1:$PORT (pid $(cat "$PIDFILE" 2>/dev/null || echo ?))"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not answer on 127.0.0.1:$PORT; log:" >&2
tail -n 20 "$EVLERIX_PROSODY_DIR/prosody.log" "$EVLERIX_PROSODY_DIR/prosody.err" >&2 || true
exit 1
