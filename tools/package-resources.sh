#!/usr/bin/env bash
# Packages the app's resources with those of the AndroidX AARs (unpacked by Maven into target/aar),
# writes the AndroidX R classes, and puts the AARs' classes into target/classes.
# Arguments: the framework-res.apk that aapt links against, and the build directory (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
out=${2:-target}
gen=$out/generated-sources/aapt
mkdir -p "$gen" "$out/classes"
res_args=() pkgs=()
for f in "$out"/aar-files/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
done
for aar in "$out"/aar/*/; do
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$out/classes"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # This aapt knows neither <id name=…/> in values nor a format on android: attributes, nor android:lStar.
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$gen"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
# The app's own R is src/main/java/com/peltalor/xianmenlu/R.java; public.xml keeps the table in step with it.
rm -f "$gen/com/peltalor/xianmenlu/R.java"
