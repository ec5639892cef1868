#!/usr/bin/env bash
# The README's test command: prepares the build (build-support/setup.sh), starts the
# stand-in backend (stubs/backend) and runs the Robolectric tests against it.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
bash build-support/setup.sh
# The tests change the scores in a copy of the backend's match data, which it watches.
mkdir -p target/stub
cp stubs/backend/data/matches.json target/stub/matches.json
MATCHES_FILE="$root/target/stub/matches.json" bash stubs/backend/start.sh "$root/target/stub"
trap 'bash stubs/backend/stop.sh "$root/target/stub"' EXIT
mvn -B test "$@"
