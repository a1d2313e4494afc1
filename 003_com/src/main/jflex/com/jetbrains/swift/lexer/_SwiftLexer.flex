// The Swift lexer. JFlex turns this spec into _SwiftLexer.java at build time (program/pom.xml), using
// the skeleton ../../../../swift-buffer.skeleton, which lexes a CharSequence held in memory.
//
// Tokens: every keyword, punctuation mark and operator character is its own token; strings come as
// ISTRING_BEGIN / IMULTILINE_STRING_BEGIN, then ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE (a
// backslash escape), ISTRING_ESCAPE (the backslash of an interpolation, followed by L_PAREN ... R_PAREN
// lexed as code, or of a line continuation in a multiline string), WHITE_SPACE (line breaks of a
// multiline string) and IMULTILINE_STRING_INDENT (one a character at the start of a multiline
// string line), then ISTRING_END / IMULTILINE_STRING_END; regexes as REGEX_BEGIN /
// BARE_SLASH_REGEX_BEGIN, REGEX_CONTENT, REGEX_END / BARE_SLASH_REGEX_END. Comments are single
// EOL_COMMENT / BLOCK_COMMENT tokens (their inside is lexed later by SwiftCommentLexer).
package com.jetbrains.swift.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.jetbrains.swift.SwiftParserTypes.*;

%%

%public
%abstract
%class _SwiftLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%eofval{
  return null;
%eofval}

%{
  public _SwiftLexer() {
    this((java.io.Reader) null);
  }

  /** A token and its length, as the regex-or-operator check walks back over them. */
  public static final class TokenBufferItem {
    private final IElementType token;
    private final int size;

    public TokenBufferItem(IElementType token, int size) {
      this.token = token;
      this.size = size;
    }

    public IElementType getToken() {
      return token;
    }

    public int getSize() {
      return size;
    }

    @Override
    public String toString() {
      return token + "(" + size + ")";
    }
  }

  /**
   * Asked when a '/' could start a bare-slash regex: true when the tokens before it make it an
   * operator. prefixOperatorRange holds the operator characters right before the slash that were
   * not yet returned as tokens (empty here: each operator character is returned on its own).
   */
  protected abstract boolean atThisPointARegexWouldBeAnOperator(boolean isFollowedByWhiteSpace,
                                                                kotlin.ranges.IntRange prefixOperatorRange);

  /** Called on every reset, before the new text is installed. */
  protected void onReset() {
    frames.clear();
  }

  // Open strings and interpolations, innermost last: {kind, number of '#', open parentheses}.
  private static final int FRAME_STRING = 1;
  private static final int FRAME_MULTILINE_STRING = 2;
  private static final int FRAME_INTERPOLATION = 3;
  private final ArrayList<int[]> frames = new ArrayList<>();

  // End of the current regex content and the state to go back to after the regex.
  private int regexEnd;
  private int regexHashes;
  private int stateAfterRegex;

  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  private static final Map<String, IElementType> HASH_KEYWORDS = new HashMap<>();
  static {
    IElementType[] keywords = {
      ANY, AS, ASSOCIATEDTYPE, BREAK, CASE, CATCH, CLASS, CLASS_SELF, CONTINUE, DEFAULT, DEFER, DEINIT, DO, ELSE, ENUM,
      EXTENSION, FALLTHROUGH, FALSE, FILEPRIVATE, FOR, FUNC, GUARD, IF, IMPORT, IN, INIT, INOUT, INSTANCE_SELF, INTERNAL,
      IS, LET, NIL, OPERATOR, PRECEDENCEGROUP, PRIVATE, PROTOCOL, PUBLIC, REPEAT, RETHROWS, RETURN, STATIC, STRUCT,
      SUBSCRIPT, SUPER, SWITCH, THROW, THROWS, TRUE, TRY, TYPEALIAS, VAR, WHERE, WHILE
    };
    // The debug name of a keyword token is its text.
    for (IElementType keyword : keywords) KEYWORDS.put(keyword.toString(), keyword);
    HASH_KEYWORDS.put("#if", COND_IF);
    HASH_KEYWORDS.put("#elseif", COND_ELSE_IF);
    HASH_KEYWORDS.put("#else", COND_ELSE);
    HASH_KEYWORDS.put("#endif", COND_END_IF);
    HASH_KEYWORDS.put("#file", FILE);
    HASH_KEYWORDS.put("#fileID", FILE_ID);
    HASH_KEYWORDS.put("#filePath", FILE_PATH);
    HASH_KEYWORDS.put("#function", FUNCTION);
    HASH_KEYWORDS.put("#line", LINE);
    HASH_KEYWORDS.put("#column", COLUMN);
  }

  private char charAt(int offset) {
    return offset >= 0 && offset < zzEndRead ? zzBuffer[offset] : '\0';
  }

  private static boolean isLineBreak(char c) {
    return c == '\n' || c == '\r';
  }

  /** Makes the current token end at the given offset (a longer token than the rule matched). */
  private void extendTokenTo(int end) {
    zzMarkedPos = Math.max(zzStartRead, Math.min(end, zzEndRead));
  }

  private int countHashes(int offset) {
    int n = 0;
    while (charAt(offset + n) == '#' && offset + n < zzEndRead) n++;
    return n;
  }

  private int[] topFrame() {
    return frames.isEmpty() ? null : frames.get(frames.size() - 1);
  }

  /** The state to lex code in: inside an interpolation or at the top. */
  private int codeState() {
    int[] top = topFrame();
    return top != null && top[0] == FRAME_INTERPOLATION ? INTERPOLATION : YYINITIAL;
  }

  private int stringLevel() {
    int[] top = topFrame();
    return top == null || top[0] == FRAME_INTERPOLATION ? 0 : top[1];
  }

  private void pushString(int kind, int hashes) {
    frames.add(new int[]{kind, hashes, 0});
    yybegin(kind == FRAME_STRING ? STRING : MULTILINE_STRING_START);
  }

  /** Leaves the innermost string or interpolation and goes on in the state around it. */
  private void popFrame() {
    if (!frames.isEmpty()) frames.remove(frames.size() - 1);
    int[] top = topFrame();
    if (top == null) yybegin(YYINITIAL);
    else if (top[0] == FRAME_INTERPOLATION) yybegin(INTERPOLATION);
    else if (top[0] == FRAME_STRING) yybegin(STRING);
    else yybegin(MULTILINE_STRING);
  }

  /** A line break inside an interpolation ends every single-line string it is in (unterminated). */
  private void closeSingleLineStringsAtLineBreak() {
    for (int i = frames.size() - 1; i >= 0; i--) {
      if (frames.get(i)[0] == FRAME_STRING) {
        while (frames.size() > i + 1) frames.remove(frames.size() - 1);
        popFrame();
        return;
      }
    }
  }

  /** At '"' or '#' in code: the opening delimiter of a string, if one starts here. */
  private IElementType stringStart() {
    int hashes = countHashes(zzStartRead);
    int quote = zzStartRead + hashes;
    if (charAt(quote) != '"') return null;
    boolean multiline = charAt(quote + 1) == '"' && charAt(quote + 2) == '"'
                        // #"""# is a one-line raw string holding a quote
                        && !(hashes > 0 && countHashes(quote + 3) >= hashes);
    if (multiline) {
      extendTokenTo(quote + 3);
      pushString(FRAME_MULTILINE_STRING, hashes);
      return IMULTILINE_STRING_BEGIN;
    }
    extendTokenTo(quote + 1);
    pushString(FRAME_STRING, hashes);
    return ISTRING_BEGIN;
  }

  /** At '"' inside a string: the closing delimiter, or null when the quote is content. */
  private IElementType stringEnd(boolean multiline) {
    int level = stringLevel();
    int quotes = multiline ? 3 : 1;
    for (int i = 0; i < quotes; i++) {
      if (charAt(zzStartRead + i) != '"') return null;
    }
    if (countHashes(zzStartRead + quotes) < level) return null;
    extendTokenTo(zzStartRead + quotes + level);
    popFrame();
    return multiline ? IMULTILINE_STRING_END : ISTRING_END;
  }

  /** At '\' inside a string: an escape, an interpolation start, a line continuation or content. */
  private IElementType backslashInString(boolean multiline) {
    int level = stringLevel();
    int hashes = countHashes(zzStartRead + 1);
    if (hashes < level) {
      // fewer '#' than the delimiter: the backslash is plain text
      extendTokenTo(zzStartRead + 1 + hashes);
      return ISTRING_CONTENT;
    }
    int next = zzStartRead + 1 + level;
    char c = charAt(next);
    if (next >= zzEndRead) {
      extendTokenTo(next);
      return ISTRING_CONTENT;
    }
    if (c == '(') {
      extendTokenTo(next);
      frames.add(new int[]{FRAME_INTERPOLATION, 0, 0});
      yybegin(INTERPOLATION);
      return ISTRING_ESCAPE;
    }
    if (isLineBreak(c) || c == ' ' || c == '\t') {
      int i = next;
      while (charAt(i) == ' ' || charAt(i) == '\t') i++;
      if (multiline && (isLineBreak(charAt(i)) || i >= zzEndRead)) {
        // a line continuation: the rest of the line is whitespace, as after the opening delimiter
        extendTokenTo(next);
        yybegin(MULTILINE_STRING_START);
        return ISTRING_ESCAPE;
      }
      if (isLineBreak(c)) {
        extendTokenTo(next);
        return ISTRING_CONTENT;
      }
    }
    if (c == 'u' && charAt(next + 1) == '{') {
      int i = next + 2;
      while (i < zzEndRead && !isLineBreak(charAt(i)) && charAt(i) != '}' && charAt(i) != '"' && i - next < 12) i++;
      if (charAt(i) == '}') {
        extendTokenTo(i + 1);
        return ISTRING_ESCAPE_SEQUENCE;
      }
    }
    extendTokenTo(next + 1);
    return ISTRING_ESCAPE_SEQUENCE;
  }

  /**
   * At '/' in code (not a comment): whether a bare-slash regex starts here. The regex runs to the
   * next unescaped '/' outside a character class on the same line, must not start with a space and
   * must not close more parentheses than it opens; the subclass then says whether the tokens before
   * it make the slash an operator.
   */
  private boolean bareSlashRegexStartsHere() {
    int start = zzStartRead;
    char first = charAt(start + 1);
    if (start + 1 >= zzEndRead || first == ' ' || first == '\t' || isLineBreak(first)) return false;
    int depth = 0;
    boolean inClass = false;
    int i = start + 1;
    for (; i < zzEndRead; i++) {
      char c = charAt(i);
      if (isLineBreak(c)) return false;
      if (c == '\\') {
        i++;
        continue;
      }
      if (inClass) {
        if (c == ']') inClass = false;
      }
      else if (c == '[') inClass = true;
      else if (c == '(') depth++;
      else if (c == ')') {
        if (depth == 0) return false;
        depth--;
      }
      else if (c == '/') break;
    }
    if (i >= zzEndRead) return false;
    // As an operator the slash would take the operator characters after it along ("/=" in
    // "x /= 2"); whether whitespace follows that operator decides between infix and prefix.
    int operatorEnd = start + 1;
    while (operatorEnd < zzEndRead && "/=-+!*%<>&|^~?".indexOf(charAt(operatorEnd)) >= 0
           && !(charAt(operatorEnd) == '/' && (charAt(operatorEnd + 1) == '/' || charAt(operatorEnd + 1) == '*'))) {
      operatorEnd++;
    }
    char afterOperator = charAt(operatorEnd);
    boolean followedByWhiteSpace = operatorEnd >= zzEndRead || afterOperator == ' ' || afterOperator == '\t'
                                   || isLineBreak(afterOperator);
    if (atThisPointARegexWouldBeAnOperator(followedByWhiteSpace, new kotlin.ranges.IntRange(start, start - 1))) return false;
    regexEnd = i;
    regexHashes = 0;
    stateAfterRegex = yystate();
    yybegin(REGEX);
    return true;
  }

  /** At '#'s and '/' in code: an extended regex #/.../# (multiline when a line break follows). */
  private IElementType extendedRegexStart() {
    int hashes = countHashes(zzStartRead);
    int slash = zzStartRead + hashes;
    extendTokenTo(slash + 1);
    String closing = "/" + "#".repeat(hashes);
    boolean multiline = true;
    for (int i = slash + 1; i < zzEndRead; i++) {
      char c = charAt(i);
      if (isLineBreak(c)) break;
      if (c != ' ' && c != '\t') {
        multiline = false;
        break;
      }
    }
    int end = -1;
    for (int i = slash + 1; i < zzEndRead; i++) {
      char c = charAt(i);
      if (!multiline && isLineBreak(c)) break;
      if (c == '\\' && !multiline) {
        i++;
        continue;
      }
      if (c == '/' && regionMatches(i, closing)) {
        end = i;
        break;
      }
    }
    if (end < 0) {
      // unterminated: the rest of the line is its content
      end = slash + 1;
      while (end < zzEndRead && !isLineBreak(charAt(end))) end++;
      if (end == slash + 1) return REGEX_BEGIN;
      regexHashes = -1;
    }
    else {
      regexHashes = hashes;
    }
    regexEnd = end;
    stateAfterRegex = yystate();
    yybegin(REGEX);
    return REGEX_BEGIN;
  }

  private boolean regionMatches(int offset, String text) {
    if (offset + text.length() > zzEndRead) return false;
    for (int i = 0; i < text.length(); i++) {
      if (zzBuffer[offset + i] != text.charAt(i)) return false;
    }
    return true;
  }

  /** Inside a regex: its content up to regexEnd, then its closing delimiter. */
  private IElementType regexPart() {
    if (zzStartRead < regexEnd) {
      extendTokenTo(regexEnd);
      if (regexHashes < 0) yybegin(stateAfterRegex);
      return REGEX_CONTENT;
    }
    yybegin(stateAfterRegex);
    if (regexHashes == 0 && stateAfterRegexIsBare) {
      stateAfterRegexIsBare = false;
      return BARE_SLASH_REGEX_END;
    }
    extendTokenTo(zzStartRead + 1 + regexHashes);
    return REGEX_END;
  }

  private boolean stateAfterRegexIsBare;

  /** '/*': a block comment up to its matching '*' '/', nested comments included. */
  private IElementType blockComment() {
    int depth = 0;
    int i = zzStartRead;
    while (i < zzEndRead) {
      if (charAt(i) == '/' && charAt(i + 1) == '*') {
        depth++;
        i += 2;
      }
      else if (charAt(i) == '*' && charAt(i + 1) == '/') {
        depth--;
        i += 2;
        if (depth == 0) break;
      }
      else {
        i++;
      }
    }
    extendTokenTo(i);
    return BLOCK_COMMENT;
  }

  private IElementType openParen() {
    int[] top = topFrame();
    if (top != null && top[0] == FRAME_INTERPOLATION) top[2]++;
    return L_PAREN;
  }

  private IElementType closeParen() {
    int[] top = topFrame();
    if (top != null && top[0] == FRAME_INTERPOLATION) {
      top[2]--;
      if (top[2] <= 0) popFrame();
    }
    return R_PAREN;
  }

  private IElementType whiteSpaceInCode() {
    if (yystate() == INTERPOLATION) {
      for (int i = zzStartRead; i < zzMarkedPos; i++) {
        if (isLineBreak(zzBuffer[i])) {
          closeSingleLineStringsAtLineBreak();
          break;
        }
      }
    }
    return TokenType.WHITE_SPACE;
  }

  /**
   * A number right after a member dot is a tuple index: "t.0.1" is t . 0 . 1, not t . 0.1 (after a
   * range operator, as in 0...1.5, it is a number).
   */
  private IElementType number(IElementType type) {
    if (type == FLOATING_POINT_LITERAL_DEC && zzStartRead > 0 && charAt(zzStartRead - 1) == '.'
        && charAt(zzStartRead - 2) != '.') {
      int i = zzStartRead;
      while (i < zzMarkedPos && (Character.isDigit(zzBuffer[i]) || zzBuffer[i] == '_')) i++;
      if (i > zzStartRead) {
        zzMarkedPos = i;
        return DECIMAL_LITERAL;
      }
    }
    return type;
  }
%}

%state INTERPOLATION
%state STRING
%state MULTILINE_STRING
%state MULTILINE_STRING_START
%state MULTILINE_STRING_LINE
%state REGEX

LINE_BREAK = \r\n | \r | \n
WHITE_SPACE_CHAR = [ \t\f\u000B\u0000]
WHITE_SPACE = ({WHITE_SPACE_CHAR} | {LINE_BREAK})+

IDENTIFIER_HEAD = [a-zA-Z_\u00A8\u00AA\u00AD\u00AF\u00B2-\u00B5\u00B7-\u00BA\u00BC-\u00BE\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u00FF\u0100-\u02FF\u0370-\u167F\u1681-\u180D\u180F-\u1DBF\u1E00-\u1FFF\u200B-\u200D\u202A-\u202E\u203F-\u2040\u2054\u2060-\u206F\u2070-\u20CF\u2100-\u218F\u2460-\u24FF\u2776-\u2793\u2C00-\u2DFF\u2E80-\u2FFF\u3004-\u3007\u3021-\u302F\u3031-\u303F\u3040-\uD7FF\uF900-\uFD3D\uFD40-\uFDCF\uFDF0-\uFE1F\uFE30-\uFE44\uFE47-\uFFFD\U010000-\U01FFFD\U020000-\U02FFFD\U030000-\U03FFFD\U040000-\U04FFFD\U050000-\U05FFFD\U060000-\U06FFFD\U070000-\U07FFFD\U080000-\U08FFFD\U090000-\U09FFFD\U0A0000-\U0AFFFD\U0B0000-\U0BFFFD\U0C0000-\U0CFFFD\U0D0000-\U0DFFFD\U0E0000-\U0EFFFD]
IDENTIFIER_CHAR = {IDENTIFIER_HEAD} | [0-9\u0300-\u036F\u1DC0-\u1DFF\u20D0-\u20FF\uFE20-\uFE2F]
IDENTIFIER = {IDENTIFIER_HEAD} {IDENTIFIER_CHAR}*
BACKTICKED_IDENTIFIER = "`" [^`\r\n]+ "`"
DOLLAR_IDENTIFIER = "$" ({IDENTIFIER_CHAR})+

// operator characters without their own token type
OPERATOR_HEAD_CHAR = [+*%|\^~\u00A1-\u00A7\u00A9\u00AB\u00AC\u00AE\u00B0\u00B1\u00B6\u00BB\u00BF\u00D7\u00F7\u2016\u2017\u2020-\u2027\u2030-\u203E\u2041-\u2053\u2055-\u205E\u2190-\u23FF\u2500-\u2775\u2794-\u2BFF\u2E00-\u2E7F\u3001-\u3003\u3008-\u3020\u3030]
OPERATOR_COMBINING_CHAR = [\u0300-\u036F\u1DC0-\u1DFF\u20D0-\u20FF\uFE00-\uFE0F\uFE20-\uFE2F\U0E0100-\U0E01EF]

DEC_DIGITS = [0-9] [0-9_]*
HEX_DIGITS = [0-9a-fA-F] [0-9a-fA-F_]*
DECIMAL_LITERAL = {DEC_DIGITS}
BINARY_LITERAL = "0b" [01] [01_]*
OCTAL_LITERAL = "0o" [0-7] [0-7_]*
HEXADECIMAL_LITERAL = "0x" {HEX_DIGITS}
DEC_EXPONENT = [eE] [+-]? {DEC_DIGITS}
FLOATING_POINT_LITERAL_DEC = {DEC_DIGITS} "." {DEC_DIGITS} {DEC_EXPONENT}? | {DEC_DIGITS} {DEC_EXPONENT}
FLOATING_POINT_LITERAL_HEX = "0x" {HEX_DIGITS} ("." {HEX_DIGITS})? [pP] [+-]? {DEC_DIGITS}

%%

<YYINITIAL, INTERPOLATION> {
  {WHITE_SPACE}                 { return whiteSpaceInCode(); }

  "#!" [^\r\n]*                 { return SHEBANG_COMMENT; }
  "//" [^\r\n]*                 { return EOL_COMMENT; }
  "/*"                          { return blockComment(); }

  "#"* "\""                     { IElementType type = stringStart(); if (type != null) return type; yypushback(yylength() - 1); return HASH; }
  "#"+ "/"                      { stateAfterRegexIsBare = false; return extendedRegexStart(); }
  "#" {IDENTIFIER}              { IElementType type = HASH_KEYWORDS.get(yytext());
                                  if (type != null) return type;
                                  yypushback(yylength() - 1); return HASH; }
  "#"                           { return HASH; }

  {IDENTIFIER}                  { IElementType type = KEYWORDS.get(yytext()); return type != null ? type : IDENTIFIER; }
  {BACKTICKED_IDENTIFIER}       { return IDENTIFIER; }
  {DOLLAR_IDENTIFIER}           { return IDENTIFIER; }
  // an editor placeholder (<#T##Int##Swift.Int#>) is a name, a template to fill in
  "<#" ([^#\r\n] | "#"+ [^#>\r\n])* "#"+ ">"   { return IDENTIFIER; }

  {BINARY_LITERAL}              { return BINARY_LITERAL; }
  {OCTAL_LITERAL}               { return OCTAL_LITERAL; }
  {HEXADECIMAL_LITERAL}         { return HEXADECIMAL_LITERAL; }
  {FLOATING_POINT_LITERAL_HEX}  { return FLOATING_POINT_LITERAL_HEX; }
  {FLOATING_POINT_LITERAL_DEC}  { return number(FLOATING_POINT_LITERAL_DEC); }
  {DECIMAL_LITERAL}             { return DECIMAL_LITERAL; }

  "/"                           { if (bareSlashRegexStartsHere()) { stateAfterRegexIsBare = true; return BARE_SLASH_REGEX_BEGIN; }
                                  return SLASH; }

  "("                           { return openParen(); }
  ")"                           { return closeParen(); }
  "{"                           { return L_CURLY; }
  "}"                           { return R_CURLY; }
  "["                           { return L_BRACKET; }
  "]"                           { return R_BRACKET; }
  ","                           { return COMMA; }
  ":"                           { return COLON; }
  ";"                           { return SEMICOLON; }
  "@"                           { return AT; }
  "\\"                          { return BACKSLASH; }
  "."                           { return DOT; }
  "="                           { return EQUAL; }
  "-"                           { return MINUS; }
  "!"                           { return EXCL; }
  "?"                           { return QUESTION_MARK; }
  "<"                           { return LESS; }
  ">"                           { return MORE; }
  "&"                           { return AND; }
  {OPERATOR_HEAD_CHAR}          { return OPERATOR_HEAD; }
  {OPERATOR_COMBINING_CHAR}     { return OPERATOR_CHAR; }
}

<STRING> {
  "\""                          { IElementType type = stringEnd(false); return type != null ? type : ISTRING_CONTENT; }
  "\\"                          { return backslashInString(false); }
  {LINE_BREAK}                  { popFrame(); return TokenType.WHITE_SPACE; }
  [^\"\\\r\n]+                  { return ISTRING_CONTENT; }
}

<MULTILINE_STRING_START> {
  // the rest of the line after the opening delimiter
  [ \t]* {LINE_BREAK}           { yybegin(MULTILINE_STRING_LINE); return TokenType.WHITE_SPACE; }
  [^]                           { yypushback(1); yybegin(MULTILINE_STRING); }
}

<MULTILINE_STRING_LINE> {
  [ \t]                         { return IMULTILINE_STRING_INDENT; }
  {LINE_BREAK}+                 { return TokenType.WHITE_SPACE; }
  [^]                           { yypushback(1); yybegin(MULTILINE_STRING); }
}

<MULTILINE_STRING> {
  "\"\"\""                      { IElementType type = stringEnd(true); if (type != null) return type; yypushback(2); return ISTRING_CONTENT; }
  "\""                          { return ISTRING_CONTENT; }
  "\\"                          { return backslashInString(true); }
  {LINE_BREAK}+                 { yybegin(MULTILINE_STRING_LINE); return TokenType.WHITE_SPACE; }
  [^\"\\\r\n]+                  { return ISTRING_CONTENT; }
}

<REGEX> {
  [^]                           { return regexPart(); }
}

[^]                             { return TokenType.BAD_CHARACTER; }
