// Stand-in for the IDE platform: token types of live-template text.
package com.intellij.codeInsight.template.impl;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface MacroTokenType {
  IElementType WHITE_SPACE = com.intellij.psi.TokenType.WHITE_SPACE;
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", Language.ANY);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", Language.ANY);
  IElementType LPAREN = new IElementType("LPAREN", Language.ANY);
  IElementType RPAREN = new IElementType("RPAREN", Language.ANY);
  IElementType COMMA = new IElementType("COMMA", Language.ANY);
  IElementType EQ = new IElementType("EQ", Language.ANY);
}
