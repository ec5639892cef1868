#!/usr/bin/env bash
# The README's test command: prepares the build (build-support/setup.sh), starts the
# stand-in backend (stubs/backend) and runs the Robolectric tests against it.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
bash build-support/setup.sh
bash stubs/backend/start.sh "$root/target/stub"
trap 'bash stubs/backend/stop.sh "$root/target/stub"' EXIT
mvn -B test "$@"
