/*
 * Tells the IDE which Swift tokens pair up as brackets, curly braces and parentheses, and when
 * typing an opening brace may insert its closing partner. Only curly braces are marked structural.
 * When the token after the caret is a Swift lexer token, auto-pairing happens only before comments
 * or the listed punctuation. Any other kind of token, or no token at all, always allows it.
 */
package com.jetbrains.swift.lang;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftBraceMatcher implements PairedBraceMatcher {
  /**
   * The third argument flags a pair as structural, so only { } counts as block structure here, not
   * [ ] or ( ).
   */
  private static final BracePair[] PAIRS = {
    new BracePair(SwiftParserTypes.L_BRACKET, SwiftParserTypes.R_BRACKET, false),
    new BracePair(SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY, true),
    new BracePair(SwiftParserTypes.L_PAREN, SwiftParserTypes.R_PAREN, false),
  };

  @Override
  public BracePair @NotNull [] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    // Non-Swift token types and a null context fall into the else branch, so the closing brace is
    // inserted freely there.
    if (contextType instanceof SwiftTokenType) {
      return SwiftTokenTypes.COMMENTS.contains(contextType) || PAIRED_BRACES_ALLOWED_BEFORE_TOKENS.contains(contextType);
    } else {
      return true;
    }
  }

  private static final TokenSet PAIRED_BRACES_ALLOWED_BEFORE_TOKENS = TokenSet.create(
    SwiftParserTypes.COLON,
    SwiftParserTypes.SEMICOLON,
    SwiftParserTypes.COMMA,
    SwiftParserTypes.R_CURLY,
    SwiftParserTypes.R_PAREN,
    SwiftParserTypes.R_BRACKET,
    SwiftParserTypes.ISTRING_END,
    SwiftParserTypes.IMULTILINE_STRING_END
  );

  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    // The construct is taken to start at the brace itself, with no lookback to a preceding keyword
    // or header.
    return openingBraceOffset;
  }
}
