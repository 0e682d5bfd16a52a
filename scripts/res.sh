#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched, puts their classes on the class path (target/classes)
# and generates R for the app and every AAR with Debian's aapt, packing the resources and src/main/assets
# into resources.ap_ (Robolectric reads the app's resources and assets from it).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "${1:-$root/target}"
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes generated-sources/r
extra=""; sources=""
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar-x/$n"
  if [ -f "aar-x/$n/classes.jar" ]; then unzip -qo "aar-x/$n/classes.jar" -d classes -x 'META-INF/*' 2>/dev/null || true; fi
  if [ -d "aar-x/$n/res" ] && [ -n "$(ls -A "aar-x/$n/res")" ]; then
    sources="$sources -S aar-x/$n/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$n/AndroidManifest.xml" | head -n 1)
    extra="$extra:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M $root/src/main/AndroidManifest.xml -S $root/src/main/res $sources \
  -A $root/src/main/assets \
  --extra-packages "${extra#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
