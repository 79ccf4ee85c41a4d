#!/usr/bin/env bash
# Starts the app on this machine: the conversion server stand-in (stubs/server) on
# https://127.0.0.1:$PORT with a self-signed certificate made here with keytool, then MainActivity
# under Robolectric, the app's host, with the server setting pointed at the stand-in and the
# certificate trusted. Files given as arguments are queued through the file browser and converted;
# the results are copied to target/converted.
#   bash start.sh [file ...]
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8443}
mkdir -p target
[ -f target/standin.p12 ] || keytool -genkeypair -keystore target/standin.p12 -storepass secret -alias srv \
  -keyalg RSA -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost -validity 3650 >/dev/null 2>&1
java stubs/server/standin/ConversionServer.java "$PORT" target/standin.p12 secret convert.php &
SERVER=$!
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.2; done
trap 'kill $SERVER 2>/dev/null' EXIT
files=""
for f in "$@"; do files="$files${files:+,}$(realpath "$f")"; done
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtrust.store=target/standin.p12 \
  -Dconverter.www2=127.0.0.1:$PORT -Dconverter.www1=127.0.0.1:$PORT -Dfiles="$files"
