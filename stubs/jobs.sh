#!/usr/bin/env bash
# Sends every agent job through the stand-in's operator port (the platform server's part), against
# one database: h2 (in memory), mariadb (127.0.0.1:3306) or postgres (127.0.0.1:5432).
# The stand-in and the agent must be running (README).
set -u
DB=${1:-h2}
OP=${OP:-http://127.0.0.1:8081}
job() { echo "== $1"; curl -sS -d "$1" "$OP/jobs"; echo; }

case $DB in
  h2)
    ID=h2 Q=ITEMS T='"schema":"PUBLIC","table":"ITEMS"' COL=ID
    DRIVER='"driverFamily":"H2","url":"jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS ITEMS AS SELECT X AS ID, X * 10 AS PRICE FROM SYSTEM_RANGE(1, 3)","driverProperties":{"user":"sa","password":""}'
    ADAPTER='"dataProviderType":"custom-federated","configurations":{"host":"demo","user":"sa","password":""}' ;;
  mariadb)
    mysql -h127.0.0.1 -uroot test -e "CREATE TABLE IF NOT EXISTS items (id INT PRIMARY KEY, price INT); REPLACE INTO items VALUES (1,10),(2,20),(3,30)"
    ID=maria Q=test.items T='"catalog":"test","table":"items"' COL=id
    DRIVER='"driverFamily":"MySQL","url":"jdbc:mysql://127.0.0.1:3306/test","driverProperties":{"user":"root","password":""}'
    ADAPTER='"dataProviderType":"mysql-federated","configurations":{"host":"127.0.0.1","port":"3306","user":"root","password":""}' ;;
  postgres)
    psql -q -h127.0.0.1 -U postgres test -c "CREATE TABLE IF NOT EXISTS items (id INT PRIMARY KEY, price INT)" \
      -c "INSERT INTO items VALUES (1,10),(2,20),(3,30) ON CONFLICT DO NOTHING"
    ID=pg Q=items T='"schema":"public","table":"items"' COL=id
    DRIVER='"driverFamily":"Postgres","url":"jdbc:postgresql://127.0.0.1:5432/test","driverProperties":{"user":"postgres","password":""}'
    ADAPTER='"dataProviderType":"postgres-federated","configurations":{"host":"127.0.0.1","port":"5432","database":"test","user":"postgres","password":""}' ;;
  *) echo "usage: $0 h2|mariadb|postgres" >&2; exit 2 ;;
esac
C="\"configId\":\"$ID\""
QT="{\"dataSourceId\":\"ds1\",$T}"

job '{"method":"GET_AGENT_INFO"}'
job "{\"method\":\"GET_DATABASE_INFO\",\"body\":{$C}}"
job "{\"method\":\"CONNECT_DRIVER\",\"body\":{$C,$DRIVER}}"
job "{\"method\":\"GET_DRIVER_INFO\",\"body\":{$C}}"
job "{\"method\":\"GET_DATABASE_INFO\",\"mode\":\"request_waiting\",\"body\":{$C}}"
job "{\"method\":\"GET_ADAPTER_DATABASE_INFO\",\"body\":{$C}}"
job "{\"method\":\"GET_COLUMN_INFO\",\"body\":{$C,$T}}"
job "{\"method\":\"GET_TABLE_PREVIEW\",\"body\":{$C,$T,\"columns\":[{\"name\":\"$COL\",\"type\":\"LONG\"}],\"limit\":2}}"
job "{\"method\":\"GET_TABLE_PREVIEW_V2\",\"body\":{$C,\"query\":\"SELECT * FROM $Q LIMIT 2\",\"queryTable\":$QT,\"expectedColumns\":[{\"name\":\"$COL\",\"type\":\"LONG\"}]}}"
job "{\"method\":\"EXECUTE_QUERY\",\"body\":{$C,\"query\":\"SELECT $COL FROM $Q WHERE $COL > 1\"}}"
job "{\"method\":\"EXECUTE_QUERY\",\"body\":{$C,\"query\":\"SELECT COUNT(*) FROM $Q\",\"skipTranslation\":true}}"
job "{\"method\":\"EXECUTE_QUERY_V2\",\"mode\":\"request_waiting\",\"body\":{$C,\"query\":\"SELECT $COL, COUNT(*) AS n FROM $Q GROUP BY $COL ORDER BY $COL\",\"queryTables\":[$QT]}}"
job "{\"method\":\"GET_STANDARD_CALENDAR\",\"body\":{$C}}"
job "{\"method\":\"DISCONNECT\",\"body\":{$C}}"
job "{\"method\":\"CONNECT_ADAPTER\",\"body\":{\"configId\":\"$ID-adapter\",$ADAPTER}}"
job "{\"method\":\"GET_ADAPTER_DATABASE_INFO\",\"body\":{\"configId\":\"$ID-adapter\"}}"
job "{\"method\":\"DISCONNECT\",\"body\":{\"configId\":\"$ID-adapter\"}}"
job '{"method":"NO_SUCH_METHOD"}'
job '{"method":"GET_COLUMN_INFO","body":"not json"}'
job '{"method":"GET_AGENT_INFO","mode":"request_waiting","fetchFails":true}'
