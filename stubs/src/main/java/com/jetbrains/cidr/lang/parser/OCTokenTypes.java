// Stand-in for the C-family engine: the token types of its lexer (those the program names).
package com.jetbrains.cidr.lang.parser;

import com.intellij.psi.tree.IElementType;

public interface OCTokenTypes {
  IElementType INTEGER_LITERAL = new IElementType("INTEGER_LITERAL");
  IElementType FLOAT_LITERAL = new IElementType("FLOAT_LITERAL");
  OCElementType PLUS = new OCElementType("", "PLUS");
  OCElementType MINUS = new OCElementType("", "MINUS");
  OCElementType TILDE = new OCElementType("", "TILDE");
  OCElementType IDENTIFIER = new OCElementType("", "IDENTIFIER");
  OCElementType STRING_LITERAL = new OCElementType("", "STRING_LITERAL");
  com.intellij.psi.tree.TokenSet ALL_STRINGS = com.intellij.psi.tree.TokenSet.create(STRING_LITERAL);
  OCElementType EQ = new OCElementType("", "EQ");
  OCElementType SEMICOLON = new OCElementType("", "SEMICOLON");
  OCElementType LPAR = new OCElementType("", "LPAR");
  OCElementType RPAR = new OCElementType("", "RPAR");
  OCElementType BLOCK_COMMENT = new OCElementType("", "BLOCK_COMMENT");
  OCElementType EOL_COMMENT = new OCElementType("", "EOL_COMMENT");
  OCElementType MUL = new OCElementType("", "MUL");
  OCElementType DIV = new OCElementType("", "DIV");
  OCElementType PERC = new OCElementType("", "PERC");
  OCElementType OR = new OCElementType("", "OR");
  OCElementType XOR = new OCElementType("", "XOR");
  OCElementType AND = new OCElementType("", "AND");
  OCElementType OROR = new OCElementType("", "OROR");
  OCElementType ANDAND = new OCElementType("", "ANDAND");
  OCElementType LTLT = new OCElementType("", "LTLT");
  OCElementType GTGT = new OCElementType("", "GTGT");
  OCElementType LT = new OCElementType("", "LT");
  OCElementType LTEQ = new OCElementType("", "LTEQ");
  OCElementType GT = new OCElementType("", "GT");
  OCElementType GTEQ = new OCElementType("", "GTEQ");
  OCElementType EQEQ = new OCElementType("", "EQEQ");
  OCElementType EXCLEQ = new OCElementType("", "EXCLEQ");
  OCElementType EXCL = new OCElementType("", "EXCL");
  OCElementType STATIC_KEYWORD = new OCElementType("", "STATIC_KEYWORD");
  OCElementType CONST_KEYWORD = new OCElementType("", "CONST_KEYWORD");
  OCElementType OVERRIDE_CPP_KEYWORD = new OCElementType("", "OVERRIDE_CPP_KEYWORD");
  OCElementType FINAL_CPP_KEYWORD = new OCElementType("", "FINAL_CPP_KEYWORD");
  com.intellij.psi.tree.TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET =
    com.intellij.psi.tree.TokenSet.create(com.intellij.psi.TokenType.WHITE_SPACE, BLOCK_COMMENT, EOL_COMMENT);
  OCElementType RBRACE = new OCElementType("", "RBRACE");
  OCElementType AT = new OCElementType("", "AT");
  OCElementType THIS_CPP_KEYWORD = new OCElementType("", "THIS_CPP_KEYWORD");
  OCElementType TYPEDEF_KEYWORD = new OCElementType("", "TYPEDEF_KEYWORD");
  OCElementType AUTO_KEYWORD = new OCElementType("", "AUTO_KEYWORD");
  OCElementType COLON2X = new OCElementType("", "COLON2X");
  OCElementType PRAGMA_DIRECTIVE = new OCElementType("", "PRAGMA_DIRECTIVE");
  com.intellij.psi.tree.TokenSet WHITESPACES = com.intellij.psi.tree.TokenSet.create(com.intellij.psi.TokenType.WHITE_SPACE);
  /** Token sets of keyword groups; the lexer stand-in makes no keywords, so they hold the keyword types named here. */
  com.intellij.psi.tree.TokenSet KEYWORDS_WITH_DOGS = com.intellij.psi.tree.TokenSet.EMPTY;
  com.intellij.psi.tree.TokenSet TYPE_MODIFIERS = com.intellij.psi.tree.TokenSet.create(CONST_KEYWORD);
  com.intellij.psi.tree.TokenSet DECLARATION_SPECIFIERS_IN_TYPES = com.intellij.psi.tree.TokenSet.create(STATIC_KEYWORD);
  com.intellij.psi.tree.TokenSet IVAR_VISIBILITY_KEYWORDS = com.intellij.psi.tree.TokenSet.EMPTY;
  com.intellij.psi.tree.TokenSet PROTOCOL_METHODS_KEYWORDS = com.intellij.psi.tree.TokenSet.EMPTY;
  com.intellij.psi.tree.TokenSet CPP_VISIBILITY_KEYWORDS = com.intellij.psi.tree.TokenSet.EMPTY;
  com.intellij.psi.tree.TokenSet DIRECTIVES = com.intellij.psi.tree.TokenSet.create(PRAGMA_DIRECTIVE);
  OCElementType CHARACTER_LITERAL = new OCElementType("", "CHARACTER_LITERAL");
  OCElementType FAKE_TRUE = new OCElementType("", "FAKE_TRUE");
  OCElementType FAKE_FALSE = new OCElementType("", "FAKE_FALSE");
  OCElementType TRUE_CPP_KEYWORD = new OCElementType("", "TRUE_CPP_KEYWORD");
  OCElementType FALSE_CPP_KEYWORD = new OCElementType("", "FALSE_CPP_KEYWORD");
  OCElementType __NULL_KEYWORD = new OCElementType("", "__NULL_KEYWORD");
  OCElementType NULL_CPP_KEYWORD = new OCElementType("", "NULL_CPP_KEYWORD");
  /** The operators whose operands count as truth values. */
  com.intellij.psi.tree.TokenSet LOGIC_OPERATIONS = com.intellij.psi.tree.TokenSet.create(ANDAND, OROR, AND, OR, XOR, EQEQ, EXCLEQ);
  /**
   * Only these eleven keyword types count as keywords in this stub, unlike the engine, whose set
   * covers every C-family keyword its lexer produces.
   */
  com.intellij.psi.tree.TokenSet KEYWORDS = com.intellij.psi.tree.TokenSet.create(STATIC_KEYWORD, CONST_KEYWORD, OVERRIDE_CPP_KEYWORD,
    FINAL_CPP_KEYWORD, TRUE_CPP_KEYWORD, FALSE_CPP_KEYWORD, NULL_CPP_KEYWORD, __NULL_KEYWORD, THIS_CPP_KEYWORD, TYPEDEF_KEYWORD, AUTO_KEYWORD);
}
