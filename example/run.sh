#!/usr/bin/env bash
# Runs the example host on a request file against stand-ins on this machine:
# S3Proxy (object storage) on 127.0.0.1:18081 and the platform stand-in (stubs/platform) on 127.0.0.1:18080.
# Usage: example/run.sh [request.json] [--swapsdk.storage-service=oss ...]
set -euo pipefail
cd "$(dirname "$0")/.."
request=${1:-example/request.json}
shift || true
mkdir -p target/example-sdk
mvn -B -q test-compile
cp="target/classes:target/test-classes:$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)"
work=$(mktemp -d)
mkdir -p "$work/blobs/swap"
printf 's3proxy.endpoint=http://127.0.0.1:18081\ns3proxy.authorization=none\njclouds.provider=filesystem\njclouds.filesystem.basedir=%s\n' \
    "$work/blobs" > "$work/s3proxy.properties"
java -jar target/s3proxy/s3proxy.jar --properties "$work/s3proxy.properties" > "$work/s3proxy.log" 2>&1 &
s3proxy=$!
java -cp "$cp" platform.PlatformStandIn 18080 stubs/platform/data http://127.0.0.1:18081 > "$work/platform.log" 2>&1 &
platform=$!
trap 'kill $s3proxy $platform 2>/dev/null' EXIT
for port in 18080 18081; do
    until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.5; done
done
java -cp "$cp" example.ExampleHost "$request" --spring.config.location=example/application.properties "$@"
echo "bucket: $(cd "$work/blobs/swap" && find . -type f)"
curl -s http://127.0.0.1:18080/standin/ledger; echo
