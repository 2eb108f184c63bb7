#!/usr/bin/env bash
# Starts the Nacos stand-in (stubs/nacos, not part of any program) in the background on 127.0.0.1:8848
# (NACOS_STUB_PORT overrides the port), building its jar first if it is missing. Does nothing if something
# already answers there as Nacos. Waits until it answers; its log is target/stub-nacos.log.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${NACOS_STUB_PORT:-8848}"
URL="http://127.0.0.1:${PORT}/nacos/v1/ns/service/list?pageNo=1&pageSize=1"
JAR=target/stub-nacos.jar

answers() { curl -fsS -o /dev/null -m 2 "$URL" 2>/dev/null; }

if answers; then
  echo "Nacos stand-in already answers on 127.0.0.1:${PORT}"
  exit 0
fi
if [ ! -f "$JAR" ]; then
  (cd ../.. && mvn -B -q -pl stubs/nacos -am package -DskipTests)
fi
# it runs from a copy, so that a later build of the module does not rewrite the jar under the running server
cp "$JAR" target/stub-nacos-running.jar
nohup java -Xmx128m -jar target/stub-nacos-running.jar "$PORT" 127.0.0.1 > target/stub-nacos.log 2>&1 &
echo $! > target/stub-nacos.pid
for _ in $(seq 1 60); do
  if answers; then
    echo "Nacos stand-in started on 127.0.0.1:${PORT} (pid $(cat target/stub-nacos.pid))"
    exit 0
  fi
  sleep 0.5
done
echo "Nacos stand-in did not answer on 127.0.0.1:${PORT}; see $(pwd)/target/stub-nacos.log" >&2
exit 1
