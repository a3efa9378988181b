#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go on the class path (support's
# before androidx's, which never overwrite them; androidx.test's on the test class path), and
# their res/ are linked with the app's own by aapt into the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/gen" "$T/assets"
res=()
pkgs=()
for aar in $(ls "$T"/aar/*.aar | grep -v /androidx) $(ls "$T"/aar/androidx*.aar); do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  out=$T/classes
  case $aar in */androidx.test.*) out=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qn "$jar" -d "$out"; fi
  done
  # androidx res repeat support 28's and clash in aapt, so only their R classes are made.
  if [ -d "$dir/res" ] && [[ $aar != */androidx* ]]; then res+=(-S "$dir/res"); fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" -A "$T/assets" -J "$T/gen" -F "$T/resources.ap_" \
  --custom-package com.ralrerex.mozart.cocople \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
# The committed Manifest.java is the app's only Manifest class.
rm -f "$T/gen/com/ralrerex/mozart/cocople/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.ralrerex.mozart.cocople
EOF
