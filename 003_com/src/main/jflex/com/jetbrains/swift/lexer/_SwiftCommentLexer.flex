// The lexer of the inside of a Swift comment (the text of one EOL_COMMENT or BLOCK_COMMENT token),
// for the comment rules of the parser: doc-comment tags, parameter lists and DocC symbol links.
// JFlex turns this spec into _SwiftCommentLexer.java at build time (program/pom.xml); SwiftCommentLexer
// wraps it.
//
// Tokens: EOL_COMMENT_BEGIN ("//" or "///"), BLOCK_COMMENT_BEGIN ("/*" or "/**"), BLOCK_COMMENT_END
// (the closing star-slash at the very end), COMMENT_SPACE (spaces and tabs; at a line's start with the leading
// '*' of a block comment line), WHITE_SPACE (a line break), COMMENT_TAG_DELIMITER
// ('-', '+' or '*'), COMMENT_IDENTIFIER (a word: "Parameter", "x", "Returns"), COMMENT_COLON (':'),
// COMMENT_CONTENT (any other run of text) and, between double backticks, a DocC symbol link:
// COMMENT_DOCC_REFERENCE_DELIMITER, COMMENT_DOCC_REFERENCE_NAME, COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR
// ('/'), COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START / _END ('(' and ')'),
// COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE ("label:"), COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER
// ("-swift.method") and COMMENT_DOCC_REFERENCE_USR_QUALIFIER ("-1cyvp").
package com.jetbrains.swift.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import static com.jetbrains.swift.SwiftParserTypes.*;

%%

%public
%class _SwiftCommentLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%eofval{
  return null;
%eofval}

%{
  public _SwiftCommentLexer() {
    this((java.io.Reader) null);
  }

  // Kinds of DocC symbols a link may name after '-' (with or without "swift."), as opposed to a hash.
  private static final java.util.Set<String> DOCC_KINDS = java.util.Set.of(
    "associatedtype", "case", "class", "deinit", "enum", "extension", "func", "init", "let", "macro", "method",
    "module", "op", "property", "protocol", "struct", "subscript", "typealias", "var", "type", "actor");

  private boolean isDoccKind(String qualifier) {
    String text = qualifier.startsWith("swift.") ? qualifier.substring("swift.".length()) : qualifier;
    int dot = text.indexOf('.');
    return DOCC_KINDS.contains(dot < 0 ? text : text.substring(0, dot));
  }

  /** The closing star-slash ends the block comment only at the very end of the text. */
  private IElementType blockCommentEnd() {
    return zzMarkedPos == zzEndRead ? BLOCK_COMMENT_END : COMMENT_CONTENT;
  }

  /** A block comment line's indentation takes its leading '*' along, unless that closes the comment. */
  private IElementType lineIndent() {
    yybegin(BODY);
    if (zzBuffer[zzMarkedPos - 1] == '*' && zzMarkedPos < zzEndRead && zzBuffer[zzMarkedPos] == '/') yypushback(1);
    return yylength() > 0 ? COMMENT_SPACE : null;
  }
%}

%state BODY
%state DOCC_LINK
%state DOCC_SIGNATURE
%state LINE_START

LINE_BREAK = \r\n | \r | \n
SPACE = [ \t\f]+
WORD = ([:letter:] | "_") ([:letter:] | [:digit:] | "_")*

%%

<YYINITIAL> {
  "///" | "//"                  { yybegin(BODY); return EOL_COMMENT_BEGIN; }
  "/*" / "*/"                   { yybegin(BODY); return BLOCK_COMMENT_BEGIN; }
  "/**" | "/*"                  { yybegin(BODY); return BLOCK_COMMENT_BEGIN; }
  [^]                           { yypushback(1); yybegin(BODY); }
}

<BODY> {
  "*/"                          { return blockCommentEnd(); }
  {LINE_BREAK}                  { yybegin(LINE_START); return TokenType.WHITE_SPACE; }
  {SPACE}                       { return COMMENT_SPACE; }
  "``"                          { yybegin(DOCC_LINK); return COMMENT_DOCC_REFERENCE_DELIMITER; }
  [-+*]                         { return COMMENT_TAG_DELIMITER; }
  ":"                           { return COMMENT_COLON; }
  {WORD}                        { return COMMENT_IDENTIFIER; }
  [^ \t\f\r\n:`\-+*_[:letter:]]+ { return COMMENT_CONTENT; }
  [^]                           { return COMMENT_CONTENT; }
}

<DOCC_LINK> {
  "``"                          { yybegin(BODY); return COMMENT_DOCC_REFERENCE_DELIMITER; }
  "/"                           { return COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR; }
  "("                           { yybegin(DOCC_SIGNATURE); return COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START; }
  "-" [a-zA-Z0-9_.]+            { return isDoccKind(yytext().substring(1)) ? COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER
                                                                          : COMMENT_DOCC_REFERENCE_USR_QUALIFIER; }
  [^/()`\-\r\n \t]+ | "-"       { return COMMENT_DOCC_REFERENCE_NAME; }
  // an unclosed link ends at a space or a line break
  [^]                           { yypushback(1); yybegin(BODY); }
}

<LINE_START> {
  [ \t]+ "*"? | "*"             { IElementType t = lineIndent(); if (t != null) return t; }
  [^]                           { yypushback(1); yybegin(BODY); }
}

<DOCC_SIGNATURE> {
  ")"                           { yybegin(DOCC_LINK); return COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END; }
  [^():/`\r\n \t]* ":"          { return COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE; }
  [^]                           { yypushback(1); yybegin(DOCC_LINK); }
}
