#!/usr/bin/env bash
# The README's start command: starts the stand-in backend and runs the app under Robolectric
# (its Android host) from the launcher intent (src/test/java/.../AppStart.java); prints where
# the screenshot of the home screen was saved.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
bash build-support/setup.sh
bash stubs/backend/start.sh "$root/target/stub"
trap 'bash stubs/backend/stop.sh "$root/target/stub"' EXIT
mvn -q -B test -Dtest=AppStart 2>&1 | grep "^Screenshot" || {
    echo "The app did not start; see target/surefire-reports." >&2
    exit 1
}
