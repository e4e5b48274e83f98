#!/usr/bin/env bash
# Starts the stand-in server (stubs/server/StandInServer.java) in the background on 127.0.0.1,
# logging to target/stand-in-server.log; "stubs/start-server.sh stop" stops it.
# Port: first argument or $PORT, default 8765. Settings reach the server as env vars
# (NEW_LOGIN_ENABLED, APK_VERSION, ONLINE_USERS, JOINING_BONUS_AMOUNT, USERS_FILE).
cd "$(dirname "$0")/.." || exit 1
PID_FILE=target/stand-in-server.pid
LOG_FILE=target/stand-in-server.log

if [ "$1" = "stop" ]; then
    if [ -f "$PID_FILE" ]; then
        PID="$(cat "$PID_FILE")"
        kill "$PID" 2>/dev/null
        for _ in $(seq 1 40); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
        rm -f "$PID_FILE"
        echo "stopped $PID"
    else
        echo "not running (no $PID_FILE)"
    fi
    exit 0
fi

PORT="${1:-${PORT:-8765}}"
if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    echo "port $PORT is already in use" >&2
    exit 1
fi
mkdir -p target
java stubs/server/StandInServer.java "$PORT" > "$LOG_FILE" 2>&1 &
PID=$!
echo "$PID" > "$PID_FILE"
for _ in $(seq 1 60); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "$PID"
        exit 0
    fi
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "stand-in server exited; see $LOG_FILE" >&2
        rm -f "$PID_FILE"
        exit 1
    fi
    sleep 0.25
done
echo "stand-in server did not answer on port $PORT within 15 s; see $LOG_FILE" >&2
exit 1
