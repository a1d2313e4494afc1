// Stand-in for the C-family engine: the token types of its lexer (those the program names).
package com.jetbrains.cidr.lang.parser;

import com.intellij.psi.tree.IElementType;

public interface OCTokenTypes {
  IElementType INTEGER_LITERAL = new IElementType("INTEGER_LITERAL");
  IElementType FLOAT_LITERAL = new IElementType("FLOAT_LITERAL");
  IElementType PLUS = new IElementType("PLUS");
  IElementType MINUS = new IElementType("MINUS");
  IElementType TILDE = new IElementType("TILDE");
  OCElementType IDENTIFIER = new OCElementType("", "IDENTIFIER");
  OCElementType STRING_LITERAL = new OCElementType("", "STRING_LITERAL");
  OCElementType EQ = new OCElementType("", "EQ");
  OCElementType SEMICOLON = new OCElementType("", "SEMICOLON");
  OCElementType RBRACE = new OCElementType("", "RBRACE");
  OCElementType BLOCK_COMMENT = new OCElementType("", "BLOCK_COMMENT");
  OCElementType EOL_COMMENT = new OCElementType("", "EOL_COMMENT");
  com.intellij.psi.tree.TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET =
    com.intellij.psi.tree.TokenSet.create(com.intellij.psi.TokenType.WHITE_SPACE, BLOCK_COMMENT, EOL_COMMENT);
}
