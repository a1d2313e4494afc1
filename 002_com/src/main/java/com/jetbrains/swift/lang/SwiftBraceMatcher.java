/*
 * Tells the IDE which Swift token pairs match as braces. The pair table is one fixed shared array,
 * and the allowed-before check limits only contexts that are Swift tokens.
 */
package com.jetbrains.swift.lang;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.*;

public class SwiftBraceMatcher implements PairedBraceMatcher {

  /**
   * Only the curly pair is marked structural by the third argument; the last pair bounds string
   * interpolation.
   */
  private static final BracePair[] PAIRS = new BracePair[] {
    new BracePair(L_BRAKET, R_BRAKET, false),
    new BracePair(L_CURLY, R_CURLY, true),
    new BracePair(L_PAREN, R_PAREN, false),
    new BracePair(ISTRING_BEGIN, ISTRING_END, false)
  };

  @NotNull
  @Override
  public BracePair[] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull final IElementType lbraceType,
                                                 @Nullable final IElementType contextType) {
    // Before a Swift token, a pair is allowed only ahead of comments, separators, closing brackets
    // or interpolation bounds; null or non-Swift context gives true.
    if (contextType instanceof SwiftTokenType) {
      return SwiftTokenTypes.COMMENTS.contains(contextType) ||
             contextType == COLON || contextType == SEMICOLON || contextType == COMMA ||
             contextType == R_CURLY || contextType == R_PAREN || contextType == R_BRAKET ||
             contextType == ISTRING_END || contextType == ISTRING_BEGIN;
    }
    return true;
  }

  @Override
  public int getCodeConstructStart(final PsiFile file, final int openingBraceOffset) {
    // The construct starts at the brace itself.
    return openingBraceOffset;
  }
}
