#!/usr/bin/env bash
# Starts the app under Robolectric against the server stand-in; reads command lines from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt </dev/null >&2
exec java -Xmx3g -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" net.ralvalix.connect.host.Start "$@"
