#!/bin/sh
# Lays out the stand-in Swift toolchain in OUT (stubs/target/toolchain): the folder stubs/toolchain (interfaces, the
# swift driver stand-in) with the sourcekitd stand-in built into usr/lib and empty runtime libraries; and builds the stand-in libSKWrapper into
# BIN (stubs/target/bin, the host's folder of native helpers) with the stand-in libjblookup.
set -e
SRC=$(cd "$(dirname "$0")" && pwd); STUBS=$(cd "$SRC/../../.." && pwd); OUT=$1; BIN=$2
rm -rf "$OUT"; mkdir -p "$OUT" "$BIN"
cp -R "$STUBS/toolchain/." "$OUT/"
mkdir -p "$OUT/usr/lib"
cc -shared -fPIC -O1 -o "$OUT/usr/lib/libsourcekitdInProc.so" "$SRC/sourcekitd.c" -ldl -lpthread
cc -shared -fPIC -O1 -o "$BIN/libSKWrapper.so" "$SRC/SKWrapper.c"
# the symbol-lookup library (libjblookup): empty; the Foundation stand-in answers its classes (JBLookupLibrary)
echo "/* Stand-in for the native service: libjblookup, empty. */" | cc -shared -fPIC -x c -o "$BIN/libjblookup.dylib" -
# the Swift runtime libraries a Linux toolchain has (the toolchain settings look for libswiftCore.so): empty stand-ins
mkdir -p "$OUT/usr/lib/swift/linux"
for lib in libswiftCore libdispatch libBlocksRuntime; do
  echo "/* Stand-in for the native service: $lib of the Swift toolchain, empty. */" | cc -shared -fPIC -x c -o "$OUT/usr/lib/swift/linux/$lib.so" -
done
# the stand-in Ruby SDK (target/ruby: bin/ruby and its gems' folders) and the host's bundled CocoaPods scripts' stand-ins
rm -rf "$OUT/../ruby"; cp -R "$STUBS/ruby" "$OUT/../ruby"; chmod +x "$OUT/../ruby/bin/ruby"
cp "$STUBS/host-bin/pod" "$STUBS/host-bin/cocoapods_list.rb" "$BIN/"
