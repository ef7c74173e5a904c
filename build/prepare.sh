#!/usr/bin/env bash
# Build step: unpacks the AARs that Maven copied to $1/aars, puts their classes (and jars in libs/)
# into $1/classes for the compiler, and makes R.java and the resource table with Debian's aapt
# (app resources first, each AAR's res as an overlay). Writes Robolectric's test_config.properties.
set -euo pipefail
B=$1
root=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/generated-test-resources/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for a in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$B/classes"; fi
    done
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" --extra-packages "$extra" -I "$fw" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
cat > "$B/generated-test-resources/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=ru.raldevan.android
P
