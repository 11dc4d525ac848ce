#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes where javac/kotlinc/surefire
# look (target/classes), and runs Debian's aapt (v1) against the API 29 framework-res.apk to make
# R.java (app package + every AAR package + extra app packages) and the resource apk for Robolectric.
# usage: aapt.sh <src/main> <dir-of-.aar-files> <classes-dir> <R-java-out-dir> <resource-apk-out> [extra:packages]
set -euo pipefail
main=$1 aars=$2 classes=$3 gen=$4 apk=$5 extra=${6:-}
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

args=(-S "$main/res")
[ -d "$main/assets" ] && args+=(-A "$main/assets")
pkgs=()
[ -n "$extra" ] && pkgs+=("$extra")
mkdir -p "$classes"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d"
  unzip -qqo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects two things newer AARs write: <id name=".."/> and a format on a redeclared android: attr
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
    args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  # an R class only for AARs whose R.txt lists symbols (as the Android Gradle plugin does)
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done

rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$apk")"
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" "${args[@]}" \
  -I "$framework" \
  --extra-packages "$extra_pkgs" \
  -J "$gen" -F "$apk"
