// Stand-in for the IDE platform: a read-only run of bytes (the first bytes of a file).
package com.intellij.openapi.util.io;

public interface ByteSequence {
  int length();

  byte byteAt(int index);

  byte[] toBytes();

  static ByteSequence of(byte[] bytes) {
    return new ByteSequence() {
      @Override public int length() { return bytes.length; }
      @Override public byte byteAt(int index) { return bytes[index]; }
      @Override public byte[] toBytes() { return bytes.clone(); }
    };
  }
}
