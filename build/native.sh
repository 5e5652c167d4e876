#!/usr/bin/env bash
# Builds the JNI libraries into target/native; a library is rebuilt only when a source is newer.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out=target/native
mkdir -p "$out"

lib() {   # name "link flags" sources...
  local so=$out/lib$1.so libs=$2 s
  shift 2
  for s in "$@" src/main/c/fec.h; do
    if [ "$s" -nt "$so" ]; then
      echo "native: building $so"
      ${CC:-gcc} -shared -fPIC -O2 -std=gnu11 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$so" "$@" $libs
      return
    fi
  done
}

lib EwEncoder "-lx264 -lpthread" src/main/c/ewencoder.c
lib fpacker "" src/main/c/fpacker.c
lib funpacker "" src/main/c/funpacker.c
