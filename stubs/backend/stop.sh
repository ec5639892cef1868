#!/usr/bin/env bash
# Stand-in for the app's backend, written for local runs and tests.
# Usage: stubs/backend/stop.sh [outdir]   stops the server that start.sh started with that outdir.
set -uo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="${1:-$ROOT/target/stub}"
PIDFILE="$OUT/backend.pid"
[ -f "$PIDFILE" ] || { echo "backend stand-in not running (no $PIDFILE)"; exit 0; }
PID="$(cat "$PIDFILE")"
# Only a process that is this server: a recycled pid is left alone.
if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null && tr '\0' ' ' < "/proc/$PID/cmdline" 2>/dev/null | grep -q 'node server.js'; then
  kill "$PID"
  for _ in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
  kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
  echo "backend stand-in stopped (pid $PID)"
else
  echo "backend stand-in not running"
fi
rm -f "$PIDFILE"
exit 0
