// Stand-in for the C-family engine: a symbol's packed ("complex") offset keeps the text offset in its low 32 bits.
package com.jetbrains.cidr.lang.symbols;

public final class OCSymbolOffsetUtil {
  private OCSymbolOffsetUtil() {
  }

  public static int getTextOffset(long complexOffset) {
    return (int)(complexOffset & 0xFFFFFFFFL);
  }

  public static long getComplexOffset(int textOffset, int macroDepth) {
    return ((long)macroDepth << 32) | (textOffset & 0xFFFFFFFFL);
  }
}
