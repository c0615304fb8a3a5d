#!/usr/bin/env bash
# Builds the stand-in native library "keys" (stubs/native/keys.c) with gcc and the JDK's JNI
# headers into TARGET/native/libkeys.so; the tests' JVM gets -Djava.library.path=TARGET/native.
# usage: keys.sh TARGET [JAVA_HOME]
set -euo pipefail
target=$1
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
base=$(cd "$(dirname "$0")/.." && pwd)
src="$base/stubs/native/keys.c"
out="$target/native/libkeys.so"
mkdir -p "$target/native"
if [ ! -f "$out" ] || [ "$src" -nt "$out" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src"
fi
