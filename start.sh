#!/usr/bin/env bash
# Start: the backend stand-in on this machine, then the app's launcher under Robolectric (the host's part).
# usage: [ACTIONS="tap:TEXT;type:ID=TEXT;longpress:ID;scroll:TEXT;back"] ./start.sh [launcher Activity class] [seconds]
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/backend/backend.py > target-backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
sleep 1
echo "backend stand-in log: target-backend.log"
mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false -Dactions="${ACTIONS:-}" \
  -Dlauncher="${1:-com.minotra.padshow.activity.FlashActivity}" -Dseconds="${2:-20}"
