// Stand-in for the C-family engine's lexer: the tokens .strings files are made of (string literals with their
// backslash escapes, identifiers, numbers, `=`, `;`, block and line comments, white space); any other character is
// a bad character. An unterminated string literal or block comment ends at the end of its line or of the text.
package com.jetbrains.cidr.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;

/**
 * Scans one token per advance call and keeps no state between tokens, so getState gives 0 and
 * start ignores the initial state. A digit run takes any following letters and digits as one
 * integer literal, so `0x1F` is one token, while `1.5` gives an integer, a bad character and an
 * integer.
 */
public class OCLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      myTokenType = TokenType.WHITE_SPACE;
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(myBuffer.charAt(i) == '*' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/')) i++;
      i = Math.min(i + 2, myEnd);
      myTokenType = OCTokenTypes.BLOCK_COMMENT;
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      myTokenType = OCTokenTypes.EOL_COMMENT;
    }
    else if (c == '"') {
      i++;
      while (i < myEnd && myBuffer.charAt(i) != '"' && myBuffer.charAt(i) != '\n') {
        i += myBuffer.charAt(i) == '\\' && i + 1 < myEnd ? 2 : 1;
      }
      if (i < myEnd && myBuffer.charAt(i) == '"') i++;
      myTokenType = OCTokenTypes.STRING_LITERAL;
    }
    else if (Character.isLetter(c) || c == '_' || c == '$') {
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '_' || myBuffer.charAt(i) == '$')) i++;
      myTokenType = OCTokenTypes.IDENTIFIER;
    }
    else if (Character.isDigit(c)) {
      while (i < myEnd && Character.isLetterOrDigit(myBuffer.charAt(i))) i++;
      myTokenType = OCTokenTypes.INTEGER_LITERAL;
    }
    else {
      i++;
      myTokenType = c == '=' ? OCTokenTypes.EQ : c == ';' ? OCTokenTypes.SEMICOLON : TokenType.BAD_CHARACTER;
    }
    myTokenEnd = i;
  }
}
