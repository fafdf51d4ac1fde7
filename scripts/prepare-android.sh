#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin at generate-sources:
#   prepare-android.sh <basedir> <build-dir>
# 1. explodes the AARs that maven-dependency-plugin copied to target/aar (compile scope) and
#    target/aar-test (test scope) and unzips their classes.jar (+ libs/*.jar) into
#    target/classes resp. target/test-classes, so javac and surefire see them;
# 2. runs aapt over src/main/res + every AAR's res/: writes R.java for the app package and,
#    via --extra-packages, identical R classes for every library package (and the extra app
#    packages below), plus the resource apk Robolectric loads (target/app-resources.ap_).
set -euo pipefail
BASE=${1:?basedir}
TARGET=${2:?build dir}
APP_PKG=gartevan.com.insraHome
# R classes that the app's own code uses besides its own
EXTRA_PKGS=(gartevan.com.calvotra com.google.android.gms android.support.design)
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ]; then
    bash "$BASE/scripts/install-android-tools.sh"
  else
    echo "prepare-android.sh: aapt/android-framework-res missing; run scripts/install-android-tools.sh as root" >&2
    exit 1
  fi
fi

# unzip_to ZIP DIR: unzip where installed, else the JDK's jar tool (exec-maven-plugin sets JAVA_HOME)
unzip_to() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "${JAVA_HOME:?}/bin/jar" xf "$1")
  fi
}

# explode_aars DIR CLASSES: DIR/x.aar -> DIR/x/, then x/classes.jar and x/libs/*.jar -> CLASSES
explode_aars() {
  local aar lib jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    lib=${aar%.aar}
    rm -rf "$lib"
    unzip_to "$aar" "$lib"
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

explode_aars "$TARGET/aar" "$TARGET/classes"
explode_aars "$TARGET/aar-test" "$TARGET/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins: the app's resources override the libraries'
while IFS= read -r manifest; do
  lib=$(dirname "$manifest")
  EXTRA_PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)")
  if [ -n "$(ls -A "$lib/res" 2>/dev/null)" ]; then RES_ARGS+=(-S "$lib/res"); fi
done < <(find "$TARGET/aar" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | grep -v -x -e "$APP_PKG" -e '' | LC_ALL=C sort -u | paste -sd: -)

ASSET_ARGS=()
if [ -d "$BASE/src/main/assets" ]; then ASSET_ARGS=(-A "$BASE/src/main/assets"); fi

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/app-resources.ap_"
# aapt also writes Manifest.java for the packages; gartevan.com.calvotra.Manifest is in the source already
find "$GEN" -name Manifest.java -delete
