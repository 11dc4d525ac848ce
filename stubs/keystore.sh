#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate for every host name in the hosts file
# ($1), a key store for the server and a trust store holding the certificate for the test JVM.
# usage: keystore.sh <hosts-file> <out-dir>
set -euo pipefail
hosts=$1 out=$2
san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
rm -f "$out/standin-keys.p12" "$out/standin-trust.p12" "$out/standin.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin.test \
  -ext "SAN=$san" -keystore "$out/standin-keys.p12" -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
keytool -exportcert -alias standin -keystore "$out/standin-keys.p12" -storepass standin -file "$out/standin.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -keystore "$out/standin-trust.p12" \
  -storetype PKCS12 -storepass standin >/dev/null 2>&1
