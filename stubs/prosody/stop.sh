#!/usr/bin/env bash
# Stops the local XMPP server started by start.sh (by the pid in its pidfile).
set -euo pipefail
EVLERIX_PROSODY_DIR="${EVLERIX_PROSODY_DIR:-/tmp/evlerix-prosody}"
PIDFILE="$EVLERIX_PROSODY_DIR/prosody.pid"
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
  PID="$(cat "$PIDFILE")"
  kill "$PID"
  for _ in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
  echo "prosody stopped"
else
  echo "prosody not running"
fi
