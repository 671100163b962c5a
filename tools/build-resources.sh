#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs, links the app's and the AARs' resources with aapt into
# the R classes and target/resources.ap_, and makes the stand-in server's self-signed certificate for every host in
# stubs/hosts. Argument: the framework-res.apk that aapt links against.
set -euo pipefail
fw=$1
t=target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/generated-sources/r"
pkgs="com.zalnomex.ohccharge kr.mibemex.offerwall_sdk com.brabelor"
res=()
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$t/aar/$n"
  (cd "$t/aar/$n" && jar xf "../../aar-files/$n.aar")
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$n/AndroidManifest.xml" | head -n 1)"
  if [ -d "$t/aar/$n/res" ]; then res+=(-S "$t/aar/$n/res"); fi
done
# aapt v1 rejects <id name=".."/> in values
sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$t"/aar/*/res/values/values.xml 2>/dev/null || true
extra=$(echo $pkgs | tr ' ' '\n' | sort -u | grep -v '^com\.eltetec\.offerwall$' | paste -sd: -)
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$fw" -F "$t/resources.ap_"
# com.eltetec.offerwall.R is the project's own file with fixed ids (src/main/res/values/public.xml)
rm -rf "$t/generated-sources/r/com/eltetec"

if [ ! -f "$t/stub-trust.jks" ] || [ stubs/hosts -nt "$t/stub-trust.jks" ]; then
  rm -f "$t/stub-server.jks" "$t/stub-trust.jks" "$t/stub.crt"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -keystore "$t/stub-server.jks" -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias stub -keystore "$t/stub-server.jks" -storepass changeit -file "$t/stub.crt"
  keytool -importcert -alias stub -file "$t/stub.crt" -keystore "$t/stub-trust.jks" -storepass changeit -noprompt
fi
