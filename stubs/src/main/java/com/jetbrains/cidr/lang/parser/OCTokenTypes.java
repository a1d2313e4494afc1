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
  OCElementType EQ = new OCElementType("", "EQ");
  OCElementType SEMICOLON = new OCElementType("", "SEMICOLON");
  OCElementType RBRACE = new OCElementType("", "RBRACE");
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
  OCElementType CHARACTER_LITERAL = new OCElementType("", "CHARACTER_LITERAL");
  OCElementType FAKE_TRUE = new OCElementType("", "FAKE_TRUE");
  OCElementType FAKE_FALSE = new OCElementType("", "FAKE_FALSE");
  OCElementType TRUE_CPP_KEYWORD = new OCElementType("", "TRUE_CPP_KEYWORD");
  OCElementType FALSE_CPP_KEYWORD = new OCElementType("", "FALSE_CPP_KEYWORD");
  OCElementType __NULL_KEYWORD = new OCElementType("", "__NULL_KEYWORD");
  OCElementType NULL_CPP_KEYWORD = new OCElementType("", "NULL_CPP_KEYWORD");
  /** The operators whose operands count as truth values. */
  com.intellij.psi.tree.TokenSet LOGIC_OPERATIONS = com.intellij.psi.tree.TokenSet.create(ANDAND, OROR, AND, OR, XOR, EQEQ, EXCLEQ);
  com.intellij.psi.tree.TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET =
    com.intellij.psi.tree.TokenSet.create(com.intellij.psi.TokenType.WHITE_SPACE, BLOCK_COMMENT, EOL_COMMENT);
}
