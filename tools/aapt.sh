#!/bin/bash
# Compiles the app's and the AARs' resources with Debian's aapt (aapt1) into R and a resource
# package that Robolectric reads, and unpacks the AARs' classes onto the classpath.
# usage: aapt.sh BASEDIR BUILDDIR
set -euo pipefail
BASE=$1; OUT=$2
AARS=$OUT/aars; FIXED=$OUT/aar-res-fixed; GEN=$OUT/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$FIXED" "$GEN" "$AARS"; mkdir -p "$FIXED" "$GEN" "$AARS"
for f in "$OUT"/aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p "$AARS/$n"; unzip -qo "$f" -d "$AARS/$n"; done
SARGS=(); PKGS=()
for d in $(cat "$BASE/tools/res-order.txt"); do
  [ -d "$AARS/$d/res" ] || { echo "missing $AARS/$d/res" >&2; exit 1; }
  python3 "$BASE/tools/fixres.py" "$AARS/$d/res" "$FIXED/$d/res"
  SARGS+=(-S "$FIXED/$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AARS/$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${SARGS[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
mkdir -p "$OUT/generated-test-resources/com/android/tools"
cat > "$OUT/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=pelrafen.tool.instasave
PROPS
# every AAR's classes.jar goes onto the compile and test classpath through target/classes
mkdir -p "$OUT/classes"
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$OUT/classes"
done
# test-only AARs (Robolectric's androidx.test monitor, espresso-idling-resource)
rm -rf "$OUT/test-aar-classes"; mkdir -p "$OUT/test-aar-classes"
for f in "$OUT"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  unzip -p "$f" classes.jar > "$OUT/tmp-classes.jar" && unzip -qo "$OUT/tmp-classes.jar" -x 'META-INF/*' -d "$OUT/test-aar-classes"
done
rm -f "$OUT/tmp-classes.jar"
