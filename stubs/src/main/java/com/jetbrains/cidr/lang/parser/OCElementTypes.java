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
  IElementType OBJC_KEYWORD = new IElementType("OBJC_KEYWORD");
  IElementType OBJC_ERROR_KEYWORD = new IElementType("OBJC_ERROR_KEYWORD");
  IElementType METHOD = new IElementType("METHOD");
  IElementType FUNCTION_DEFINITION = new IElementType("FUNCTION_DEFINITION");
  IElementType FUNCTION_PREDEFINITION = new IElementType("FUNCTION_PREDEFINITION");
  IElementType TYPE_CODE_FRAGMENT = new IElementType("TYPE_CODE_FRAGMENT");
  IElementType INSTANCE_VARIABLES_LIST = new IElementType("INSTANCE_VARIABLES_LIST");
  IElementType BLOCK_STATEMENT = new IElementType("BLOCK_STATEMENT");
  IElementType STRUCT = new IElementType("STRUCT");
  TokenSet BLOCK_STATEMENTS = TokenSet.create(BLOCK_STATEMENT);
  TokenSet STRUCTURE_TYPES = TokenSet.create(STRUCT);

  /** `self` or `super` in an Objective-C method. */
  enum SelfSuperToken {
    SELF, SUPER
  }
  IElementType DECLARATOR = new IElementType("DECLARATOR");
  IElementType TYPE_ELEMENT = new IElementType("TYPE_ELEMENT");
  IElementType PARAMETER_LIST = new IElementType("PARAMETER_LIST");
  IElementType CPP_NOEXCEPT_SPECIFIER = new IElementType("CPP_NOEXCEPT_SPECIFIER");

  TokenSet EXPRESSIONS = TokenSet.create(LITERAL_EXPRESSION, REFERENCE_EXPRESSION, UNARY_EXPRESSION, BINARY_EXPRESSION,
                                         PARENTHESIZED_EXPRESSION, CAST_EXPRESSION);
}
