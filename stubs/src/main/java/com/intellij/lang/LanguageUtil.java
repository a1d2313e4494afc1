// Stand-in for the IDE platform: language helpers (whether two tokens may stand side by side without a space).
package com.intellij.lang;

import com.intellij.lexer.Lexer;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** MAY when the two texts lex back into the same two tokens when joined, else MUST. */
  public static ParserDefinition.SpaceRequirements canStickTokensTogetherByLexer(ASTNode left, ASTNode right, Lexer lexer) {
    String textStr = left.getText() + right.getText();
    lexer.start(textStr, 0, textStr.length(), 0);
    if (lexer.getTokenType() != left.getElementType()) return ParserDefinition.SpaceRequirements.MUST;
    if (lexer.getTokenEnd() != left.getTextLength()) return ParserDefinition.SpaceRequirements.MUST;
    lexer.advance();
    if (lexer.getTokenEnd() != textStr.length()) return ParserDefinition.SpaceRequirements.MUST;
    if (lexer.getTokenType() != right.getElementType()) return ParserDefinition.SpaceRequirements.MUST;
    return ParserDefinition.SpaceRequirements.MAY;
  }

}
