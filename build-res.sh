#!/usr/bin/env bash
# Android resources for a plain-Maven build (run by exec-maven-plugin in generate-sources).
# Compiles src/main/res plus the res/ of every AAR on the runtime class path with Debian's
# aapt2 (package aapt), linked against the framework resources of android-all 13, and writes
#   target/generated-sources/r/**/R.java   R of the app package and of every library package
#   target/android/resources.ap_          compiled resources, manifest and assets, for Robolectric
#   target/android/test-config/com/android/tools/test_config.properties   tells Robolectric where
# Usage: build-res.sh <basedir> <build dir> <dir with android-all's AndroidManifest.xml
#                     and resources.arsc> <runtime class path>
set -euo pipefail
BASE=$1 OUT=$2 FW_DIR=$3 CP=$4
command -v aapt2 > /dev/null || { echo "build-res: needs aapt2: apt-get install aapt" >&2; exit 1; }
A="$OUT/android" R="$OUT/generated-sources/r"
rm -rf "$A" "$R"
mkdir -p "$A/aar" "$A/flat" "$A/assets" "$R" "$A/test-config/com/android/tools"

# aapt2 can't open the android-all jar itself (zip64): an apk of its two resource files
FRAMEWORK="$A/android-framework.apk"
(cd "$FW_DIR" && jar --create --no-compress --file "$FRAMEWORK" AndroidManifest.xml resources.arsc)

MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$A/assets/"; fi

# Every jar that has an .aar beside it in the local repository came from an AAR
# (prepare-android-deps.sh). Compile each AAR's res/ to its own zip of .flat files.
LIBS=() PKGS=()
IFS=: read -ra ENTRIES <<< "$CP"
for jar in "${ENTRIES[@]}"; do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  name=$(basename "${jar%.jar}")
  d="$A/aar/$name"
  mkdir -p "$d"
  unzip -qq -o "$aar" 'res/*' 'assets/*' AndroidManifest.xml -d "$d" 2> /dev/null || true
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$A/assets/"; fi
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "$A/flat/$name.zip"
  LIBS+=("$A/flat/$name.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
APP=()
if [ -d "$BASE/src/main/res" ]; then
  aapt2 compile --dir "$BASE/src/main/res" -o "$A/flat/app.zip"
  APP=("$A/flat/app.zip")
fi

# aapt2 link: the first input is the base, each -R overlay wins over what came before it.
# The class path lists a library before its dependencies: link them in reverse, the app last.
ORDER=()
for (( i=${#LIBS[@]}-1; i>=0; i-- )); do ORDER+=("${LIBS[$i]}"); done
ORDER+=("${APP[@]}")
INPUTS=("${ORDER[0]}")
for f in "${ORDER[@]:1}"; do INPUTS+=(-R "$f"); done
if ! aapt2 link -o "$A/resources.ap_" --manifest "$MANIFEST" -I "$FRAMEWORK" \
       --auto-add-overlay --java "$R" --extra-packages "$EXTRA" -A "$A/assets" \
       "${INPUTS[@]}" 2> "$A/aapt2.log"; then
  grep -v "Unknown chunk type '200'" "$A/aapt2.log" >&2; exit 1
fi
grep -v "Unknown chunk type '200'" "$A/aapt2.log" >&2 || true
cp "$MANIFEST" "$A/AndroidManifest.xml"

cat > "$A/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "build-res: R for $APP_PKG and $(echo "$EXTRA" | tr ':' '\n' | grep -c .) library packages"
