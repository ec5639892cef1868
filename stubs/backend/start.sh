#!/usr/bin/env bash
# Stand-in for the app's backend, written for local runs and tests.
# Usage: stubs/backend/start.sh [outdir]   (outdir defaults to target/stub under the repo root)
# Makes a self-signed certificate for every host the app uses, a JKS truststore (password
# "changeit") at <outdir>/truststore.jks and a hosts file at <outdir>/hosts (for the JVM's
# -Djdk.net.hosts.file), then starts the server in the background (log <outdir>/backend.log,
# pid <outdir>/backend.pid) and waits until it answers. Env passed on: PORT, HOST, MATCHES_FILE,
# APP_DATA_FILE, STATE_DIR, LOGIN_SALTS, QUIZ_*.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="${1:-$ROOT/target/stub}"
mkdir -p "$OUT"
OUT="$(cd "$OUT" && pwd)"
PORT="${PORT:-443}"
HOST="${HOST:-127.0.0.1}"
HOSTS=(app.scores.example live-scores.example event-monitor.example socket.scores.example chat.scores.example quiz.scores.example assets.scores.example media.scores.example
  s3-ap-southeast-1.amazonaws.com)

"$HERE/stop.sh" "$OUT" >/dev/null 2>&1 || true

if [ ! -d "$HERE/node_modules" ]; then
  (cd "$HERE" && (npm ci --no-audit --no-fund || npm install --no-audit --no-fund)) >&2
fi

# Certificate: made at run time (kept in outdir, so a restart keeps the JVMs' truststore valid),
# never committed.
SAN="$(printf 'DNS:%s,' "${HOSTS[@]}")"
SAN="${SAN%,}"
if [ ! -f "$OUT/key.pem" ] || [ ! -f "$OUT/cert.pem" ] || [ ! -f "$OUT/truststore.jks" ] \
   || [ "$(cat "$OUT/cert.san" 2>/dev/null)" != "$SAN" ]; then
rm -f "$OUT/key.pem" "$OUT/cert.pem" "$OUT/truststore.jks"
openssl req -x509 -newkey rsa:2048 -nodes -days 825 -sha256 \
  -keyout "$OUT/key.pem" -out "$OUT/cert.pem" -subj "/CN=scores.example backend stand-in" \
  -addext "subjectAltName=$SAN" -addext "basicConstraints=critical,CA:FALSE" \
  -addext "keyUsage=critical,digitalSignature,keyEncipherment" -addext "extendedKeyUsage=serverAuth" 2>/dev/null
keytool -importcert -noprompt -alias scores-example-stub -file "$OUT/cert.pem" \
  -keystore "$OUT/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
echo "$SAN" > "$OUT/cert.san"
fi
echo "$HOST ${HOSTS[*]}" > "$OUT/hosts"

# Uploaded post images live beside the state; without a STATE_DIR the state is fresh, so are they.
if [ -z "${STATE_DIR:-}" ]; then rm -rf "$OUT/uploads"; fi
mkdir -p "$OUT/uploads"

cd "$HERE"
PORT="$PORT" HOST="$HOST" TLS_CERT="$OUT/cert.pem" TLS_KEY="$OUT/key.pem" UPLOAD_DIR="${UPLOAD_DIR:-$OUT/uploads}" \
  nohup node server.js >"$OUT/backend.log" 2>&1 </dev/null &
echo $! > "$OUT/backend.pid"

for _ in $(seq 1 100); do
  if ! kill -0 "$(cat "$OUT/backend.pid")" 2>/dev/null; then
    echo "backend stand-in exited; log follows" >&2; cat "$OUT/backend.log" >&2; exit 1
  fi
  if node -e '
    const https = require("https"), fs = require("fs");
    const req = https.get({ host: process.argv[1], port: +process.argv[2], path: "/api/get_app_v_cric",
      servername: "app.scores.example", headers: { host: "app.scores.example" }, ca: fs.readFileSync(process.argv[3]), timeout: 1000 },
      res => process.exit(res.statusCode === 200 ? 0 : 1));
    req.on("error", () => process.exit(1)); req.on("timeout", () => process.exit(1));' "$HOST" "$PORT" "$OUT/cert.pem" 2>/dev/null; then
    echo "backend stand-in up on https://$HOST:$PORT (pid $(cat "$OUT/backend.pid")); truststore $OUT/truststore.jks, hosts $OUT/hosts"
    exit 0
  fi
  sleep 0.2
done
echo "backend stand-in did not answer in 20 s; log follows" >&2
cat "$OUT/backend.log" >&2
exit 1
