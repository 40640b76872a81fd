#!/usr/bin/env bash
# Makes the stand-in server's key (server.p12) and a trust store with its certificate (truststore.p12)
# in the folder given, once; the certificate names every host in the hosts file beside this script.
set -euo pipefail
out=$1; kt=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}/bin/keytool
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk '{print "dns:" $2}' | paste -sd, -)
"$kt" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -keypass standin \
  -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$san" 2>/dev/null
"$kt" -exportcert -keystore "$out/server.p12" -storepass standin -alias standin -file "$out/standin.cer" 2>/dev/null
"$kt" -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass standin \
  -alias standin -file "$out/standin.cer" 2>/dev/null
