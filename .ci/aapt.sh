#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to $1/aar/{main,test},
# puts their classes in $1/classes (app) or $1/test-classes (tests only), runs aapt for R and resources.ap_,
# and writes Robolectric's test_config.properties. $1 = the absolute build directory.
set -euo pipefail
B=$1
res=() pkgs=()
for kind in main test; do
  out=$B/classes; [ $kind = test ] && out=$B/test-classes
  mkdir -p "$out"
  for f in "$B"/aar/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$out" && jar xf "$j"); done
    [ $kind = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
t=$B/test-classes/com/android/tools; mkdir -p "$t"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=cn.valtetia.test\n' \
  "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test_config.properties"
