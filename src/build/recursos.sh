#!/usr/bin/env bash
# Unpacks each aar given: its classes go to target/classes, its res to aapt, which writes R for the
# app and for every aar package, and the resource apk that Robolectric reads.
set -e
out=target
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r"
recursos=() paquetes=()
for aar in "$@"; do
  dir="$out/aars/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out/classes"; fi
  if [ -d "$dir/res" ]; then recursos+=(-S "$dir/res"); fi
  paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${recursos[@]}" \
  --extra-packages "$(IFS=:; echo "${paquetes[*]}")" -J "$out/generated-sources/r" -F "$out/recursos.apk"
