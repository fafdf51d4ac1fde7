#!/usr/bin/env bash
# Builds the JNI stand-ins in stubs/jni (one lib<name>.so per <name>.c) into <build-dir>/native,
# the java.library.path of the tests and the start runner:  build-jni.sh <basedir> <build-dir>
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}/native
mkdir -p "$OUT"
INC="${JAVA_HOME:?}/include"
[ -d "$INC" ] || INC="$(dirname "$JAVA_HOME")/include"
for src in "$BASE"/stubs/jni/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  so="$OUT/lib$name.so"
  [ "$so" -nt "$src" ] && continue
  gcc -shared -fPIC -O2 -I"$INC" -I"$INC/linux" -o "$so" "$src"
done
