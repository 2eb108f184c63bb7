#!/usr/bin/env bash
# Starts the object store stand-in (stubs/object-store, not part of any program) in the background on
# 127.0.0.1:9100 (OBJECT_STORE_PORT overrides the port). Does nothing if something already listens there.
# Point the program at it with huawei.enabled=true, huawei.endpoint=http://127.0.0.1:9100 and any bucket/keys.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${OBJECT_STORE_PORT:-9100}"
if (exec 3<>"/dev/tcp/127.0.0.1/${PORT}") 2>/dev/null; then
  echo "something already listens on 127.0.0.1:${PORT}"
  exit 0
fi
mkdir -p target
nohup java ObjectStoreStub.java "$PORT" 127.0.0.1 > target/object-store.log 2>&1 &
echo $! > target/object-store.pid
for _ in $(seq 1 50); do
  if (exec 3<>"/dev/tcp/127.0.0.1/${PORT}") 2>/dev/null; then
    echo "object store stand-in started on http://127.0.0.1:${PORT} (pid $(cat target/object-store.pid))"
    exit 0
  fi
  sleep 0.2
done
echo "object store stand-in did not start; see $(pwd)/target/object-store.log" >&2
exit 1
