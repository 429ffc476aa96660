#!/usr/bin/env bash
# Unzips the AARs Maven copied, puts their classes on the class paths and runs Debian's aapt:
# R.java for the app and every extra package, and the resource apk Robolectric loads.
set -euo pipefail
base="$1"; pkg="$2"; extra="$3"; fwres="$4"
target="$base/target"
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=()
packages=()
for kind in main test; do
  [ -d "$target/aar-files/$kind" ] || continue
  out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
  for aar in "$target/aar-files/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$kind/$name"
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && packages+=("$p")
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
IFS=: read -ra own <<< "$extra"
all=$(printf '%s\n' "${packages[@]}" "${own[@]}" | sort -u | grep -v "^$pkg\$" | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fwres" \
  -S "$base/src/main/res" "${res_dirs[@]}" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" --extra-packages "$all" -F "$target/resources.ap_"
