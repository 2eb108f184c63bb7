#!/usr/bin/env bash
# Starts the Elasticsearch stand-in (stubs/elasticsearch, not part of any program) in the background on
# 127.0.0.1:9200 (ES_STUB_PORT overrides the port), building its jar first if it is missing. Does nothing if
# something already answers there as Elasticsearch. Waits until it answers; its log is target/stub-elasticsearch.log.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${ES_STUB_PORT:-9200}"
URL="http://127.0.0.1:${PORT}/"
JAR=target/stub-elasticsearch.jar

answers() { curl -fsS -o /dev/null -m 2 "$URL" 2>/dev/null; }

if answers; then
  echo "Elasticsearch stand-in already answers on $URL"
  exit 0
fi
if [ ! -f "$JAR" ]; then
  (cd ../.. && mvn -B -q -pl stubs/elasticsearch -am package -DskipTests)
fi
# it runs from a copy, so that a later build of the module does not rewrite the jar under the running server
cp "$JAR" target/stub-elasticsearch-running.jar
nohup java -Xmx256m -jar target/stub-elasticsearch-running.jar "$PORT" 127.0.0.1 > target/stub-elasticsearch.log 2>&1 &
echo $! > target/stub-elasticsearch.pid
for _ in $(seq 1 60); do
  if answers; then
    echo "Elasticsearch stand-in started on $URL (pid $(cat target/stub-elasticsearch.pid))"
    exit 0
  fi
  sleep 0.5
done
echo "Elasticsearch stand-in did not answer on $URL; see $(pwd)/target/stub-elasticsearch.log" >&2
exit 1
