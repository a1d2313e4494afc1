// Stand-in for the IDE platform: parsing helpers over a PsiBuilder and a lexer.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class PsiBuilderUtil {
  private PsiBuilderUtil() {
  }

  public static void advance(PsiBuilder builder, int count) {
    for (int i = 0; i < count; i++) builder.advanceLexer();
  }

  public static boolean expect(PsiBuilder builder, IElementType expected) {
    if (builder.getTokenType() == expected) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean expect(PsiBuilder builder, TokenSet expected) {
    if (expected.contains(builder.getTokenType())) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static void drop(PsiBuilder.Marker... markers) {
    for (PsiBuilder.Marker marker : markers) if (marker != null) marker.drop();
  }

  public static void rollbackTo(PsiBuilder.Marker marker) {
    if (marker != null) marker.rollbackTo();
  }

  /** Whether the braces of the text balance (never closing more than are open). */
  public static boolean hasProperBraceBalance(CharSequence text, Lexer lexer, IElementType leftBrace, IElementType rightBrace) {
    lexer.start(text);
    int balance = 0;
    while (true) {
      IElementType type = lexer.getTokenType();
      if (type == null) break;
      if (balance == 0 && (type != leftBrace)) return false;
      if (type == leftBrace) balance++;
      else if (type == rightBrace) balance--;
      lexer.advance();
      if (balance == 0 && lexer.getTokenType() != null) return false;
    }
    return balance == 0;
  }

  /** Reads a brace block from the current left brace to its right brace and collapses it into one lazy node. */
  public static PsiBuilder.Marker parseBlockLazy(PsiBuilder builder, IElementType leftBrace, IElementType rightBrace, IElementType codeBlock) {
    if (builder.getTokenType() != leftBrace) return null;
    PsiBuilder.Marker marker = builder.mark();
    int braceCount = 0;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == leftBrace) {
        braceCount++;
      }
      else if (type == rightBrace) {
        braceCount--;
      }
      builder.advanceLexer();
      if (braceCount == 0) break;
    }
    marker.collapse(codeBlock);
    if (braceCount > 0) {
      marker.setCustomEdgeTokenBinders(null, WhitespacesBinders.GREEDY_RIGHT_BINDER);
    }
    return marker;
  }
}
