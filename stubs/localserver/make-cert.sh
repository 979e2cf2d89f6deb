#!/usr/bin/env bash
# Build step (not outside code): makes the settings that point the app's config URL at this machine.
# DIR/hosts maps config.example to 127.0.0.1 (the app's JVM reads it through -Djdk.net.hosts.file),
# DIR/server.p12 is the local config server's self-signed key for config.example, and
# DIR/truststore.jks holds its certificate for the app's JVM (-Djavax.net.ssl.trustStore).
set -eu
dir=$1
mkdir -p "$dir"
[ -f "$dir/truststore.jks" ] && exit 0
printf '127.0.0.1 config.example\n' > "$dir/hosts"
keytool -genkeypair -alias config -keyalg RSA -keysize 2048 -validity 3650 -dname CN=config.example \
  -ext SAN=dns:config.example -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias config -keystore "$dir/server.p12" -storepass changeit -file "$dir/config.cer"
keytool -importcert -noprompt -alias config -file "$dir/config.cer" -keystore "$dir/truststore.jks" -storepass changeit
