// Stand-in for the IDE platform: helpers over character sequences.
package com.intellij.util.text;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  /** True if buffer[start, end) equals the whole of s. */
  public static boolean regionMatches(CharSequence buffer, int start, int end, CharSequence s) {
    int len = s.length();
    if (start + len > end) return false;
    if (start < 0) return false;
    if (end - start != len) return false;
    for (int i = 0; i < len; i++) {
      if (buffer.charAt(start + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static int shiftForward(CharSequence buffer, int offset, String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
    return offset;
  }

  public static int shiftBackward(CharSequence buffer, int offset, String chars) {
    while (offset >= 0 && offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset--;
    return offset;
  }

  /** Moves back from offset to the nearest char in chars; returns its offset, or -1 if there is none. */
  public static int shiftBackwardUntil(CharSequence buffer, int offset, String chars) {
    if (offset >= buffer.length()) offset = buffer.length() - 1;
    while (offset >= 0 && chars.indexOf(buffer.charAt(offset)) < 0) offset--;
    return offset;
  }
}
