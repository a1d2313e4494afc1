// Stand-in for the IDE platform: charset detection from a byte-order mark.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetToolkit {
  private final byte[] myBytes;

  private CharsetToolkit() {
    myBytes = new byte[0];
  }

  public CharsetToolkit(byte[] bytes) {
    myBytes = bytes;
  }

  /** The charset the byte-order mark of the bytes names; null when there is none. */
  public Charset guessFromBOM() {
    boolean bom = myBytes.length >= 3 && (myBytes[0] & 0xFF) == 0xEF && (myBytes[1] & 0xFF) == 0xBB && (myBytes[2] & 0xFF) == 0xBF
                  || myBytes.length >= 2 && ((myBytes[0] & 0xFF) == 0xFE && (myBytes[1] & 0xFF) == 0xFF || (myBytes[0] & 0xFF) == 0xFF && (myBytes[1] & 0xFF) == 0xFE);
    return bom ? guessFromBOM(myBytes) : null;
  }

  /** The charset a byte-order mark names; UTF-8 when there is none (the platform gives null there). */
  public static Charset guessFromBOM(byte[] bytes) {
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) return StandardCharsets.UTF_8;
    if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) return StandardCharsets.UTF_16BE;
    if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) return StandardCharsets.UTF_16LE;
    return StandardCharsets.UTF_8;
  }
}
