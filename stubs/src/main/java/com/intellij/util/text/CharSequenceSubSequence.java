// Stand-in for the IDE platform: a view of a range of a character sequence, without copying.
package com.intellij.util.text;

public class CharSequenceSubSequence implements CharSequence {
  private final CharSequence chars;
  private final int start;
  private final int end;

  public CharSequenceSubSequence(CharSequence chars, int start, int end) {
    if (start < 0 || end > chars.length() || start > end) throw new IndexOutOfBoundsException(start + ".." + end);
    this.chars = chars;
    this.start = start;
    this.end = end;
  }

  @Override
  public int length() {
    return end - start;
  }

  @Override
  public char charAt(int index) {
    return chars.charAt(index + start);
  }

  @Override
  public CharSequence subSequence(int s, int e) {
    return new CharSequenceSubSequence(chars, start + s, start + e);
  }

  @Override
  public int hashCode() {
    int h = 0;
    for (int i = start; i < end; i++) h = 31 * h + chars.charAt(i);
    return h;
  }

  @Override
  public String toString() {
    return chars.subSequence(start, end).toString();
  }
}
