#!/usr/bin/env bash
# Starts what the app talks to on this machine: PostgreSQL with the parse database, and
# stubs/server (parse-server and the stand-ins) on port 1337, in the background; waits until it
# answers. Run as root; does nothing that is done already.
set -e
cd "$(dirname "$0")/server"
curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
pg_ctlcluster "$(ls /etc/postgresql | sort -n | tail -1)" main start 2> /dev/null || true
sql() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node server.js > server.log 2>&1 &
for i in $(seq 60); do
  curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
  sleep 1
done
cat server.log
exit 1
