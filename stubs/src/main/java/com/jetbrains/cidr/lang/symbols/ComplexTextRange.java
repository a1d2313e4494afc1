// Stand-in for the C-family engine: a range of complex offsets (text offsets that may also point into macro expansions).
package com.jetbrains.cidr.lang.symbols;

public final class ComplexTextRange {
  private final long startOffset;
  private final long endOffset;

  public ComplexTextRange(long startOffset, long endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public long getEndOffset() {
    return endOffset;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ComplexTextRange && ((ComplexTextRange)o).startOffset == startOffset && ((ComplexTextRange)o).endOffset == endOffset;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(startOffset) * 31 + Long.hashCode(endOffset);
  }

  @Override
  public String toString() {
    return "(" + startOffset + "," + endOffset + ")";
  }
}
