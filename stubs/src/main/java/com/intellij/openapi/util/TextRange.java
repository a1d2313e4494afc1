// Stand-in for the IDE platform: a range of offsets [start, end) in a text.
package com.intellij.openapi.util;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int start;
  private final int end;

  public TextRange(int start, int end) {
    if (start > end) throw new IllegalArgumentException("Invalid range [" + start + "," + end + ")");
    this.start = start;
    this.end = end;
  }

  public static TextRange create(int start, int end) { return new TextRange(start, end); }
  public static TextRange from(int offset, int length) { return new TextRange(offset, offset + length); }
  public static TextRange allOf(String s) { return new TextRange(0, s.length()); }
  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
  public int getLength() { return end - start; }
  public boolean isEmpty() { return start == end; }
  public boolean contains(int offset) { return start <= offset && offset < end; }
  public boolean contains(TextRange r) { return start <= r.start && r.end <= end; }
  public boolean intersects(TextRange r) { return start <= r.end && r.start <= end; }
  public TextRange shiftRight(int delta) { return new TextRange(start + delta, end + delta); }
  public TextRange shiftLeft(int delta) { return new TextRange(start - delta, end - delta); }
  public boolean containsOffset(int offset) { return start <= offset && offset <= end; }
  /** The common part of both ranges, or null when they do not meet. */
  public TextRange intersection(TextRange r) {
    int s = Math.max(start, r.start), e = Math.min(end, r.end);
    return s <= e ? new TextRange(s, e) : null;
  }
  /** The text with this range replaced by replacement. */
  public String replace(String original, String replacement) {
    return original.substring(0, start) + replacement + original.substring(end);
  }
  public String substring(String text) { return text.substring(start, end); }

  /** A sub-range given relative to this range's start, as absolute offsets. */
  public TextRange cutOut(TextRange subRange) { return new TextRange(start + subRange.getStartOffset(), Math.min(end, start + subRange.getEndOffset())); }

  @Override public boolean equals(Object o) { return o instanceof TextRange && ((TextRange)o).start == start && ((TextRange)o).end == end; }
  @Override public int hashCode() { return start * 31 + end; }
  @Override public String toString() { return "(" + start + "," + end + ")"; }
}
