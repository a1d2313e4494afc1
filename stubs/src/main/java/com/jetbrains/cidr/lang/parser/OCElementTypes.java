// Stand-in for the C-family engine: the element types of its parser (those the program names).
package com.jetbrains.cidr.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface OCElementTypes {
  IElementType DECLARATION = new IElementType("DECLARATION");
  IElementType LITERAL_EXPRESSION = new IElementType("LITERAL_EXPRESSION");
  IElementType REFERENCE_EXPRESSION = new IElementType("REFERENCE_EXPRESSION");
  IElementType UNARY_EXPRESSION = new IElementType("UNARY_EXPRESSION");
  IElementType BINARY_EXPRESSION = new IElementType("BINARY_EXPRESSION");
  IElementType PARENTHESIZED_EXPRESSION = new IElementType("PARENTHESIZED_EXPRESSION");
  IElementType CAST_EXPRESSION = new IElementType("CAST_EXPRESSION");

  /** Whether a reference expression is `self`, `super` or neither. */
  enum SelfSuperToken { SELF, SUPER, NONE }

  TokenSet EXPRESSIONS = TokenSet.create(LITERAL_EXPRESSION, REFERENCE_EXPRESSION, UNARY_EXPRESSION, BINARY_EXPRESSION,
                                         PARENTHESIZED_EXPRESSION, CAST_EXPRESSION);
}
