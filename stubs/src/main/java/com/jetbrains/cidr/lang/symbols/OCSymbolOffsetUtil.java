// Stand-in for the C-family engine: a symbol's packed ("complex") offset keeps the text offset in its low 32 bits.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.util.TextRange;

public final class OCSymbolOffsetUtil {
  private OCSymbolOffsetUtil() {
  }

  public static int getTextOffset(long complexOffset) {
    return (int)(complexOffset & 0xFFFFFFFFL);
  }

  public static long getComplexOffset(int textOffset, int macroDepth) {
    return ((long)macroDepth << 32) | (textOffset & 0xFFFFFFFFL);
  }

  /** The range outside any macro expansion: both ends at macro depth 0. */
  public static ComplexTextRange getComplexRange(TextRange range) {
    return new ComplexTextRange(getComplexOffset(range.getStartOffset(), 0), getComplexOffset(range.getEndOffset(), 0));
  }
}
