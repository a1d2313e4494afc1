// Stand-in for the platform's JSON plug-in: the JSON lexer (brackets, braces, commas, colons, "..." strings with their
// escapes (a string left open ends at its line's end), numbers, true/false/null, white space; any other character is a
// bad character). The range is cut into tokens at start; the state is always 0.
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A single quote or a slash is a bad character, and any word but true, false or null is one
 * bad-character token, so the plug-in's single-quoted strings, comments and identifiers are not
 * lexed.
 */
public class JsonLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    int i = startOffset;
    while (i < endOffset) i = lexOne(i);
    myStarts.add(endOffset);
  }

  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  private int lexOne(int i) {
    myStarts.add(i);
    char c = at(i);
    if (" \t\r\n".indexOf(c) >= 0) {
      int j = i;
      while (j < myEnd && " \t\r\n".indexOf(at(j)) >= 0) j++;
      myTypes.add(TokenType.WHITE_SPACE);
      return j;
    }
    if (c == '"') {
      int j = i + 1;
      while (j < myEnd && at(j) != '"' && at(j) != '\n') j += at(j) == '\\' ? 2 : 1;
      myTypes.add(JsonElementTypes.DOUBLE_QUOTED_STRING);
      return Math.min(at(j) == '"' ? j + 1 : j, myEnd);
    }
    if (c == '-' || Character.isDigit(c)) {
      int j = i + 1;
      while (j < myEnd && (Character.isDigit(at(j)) || "+-.eE".indexOf(at(j)) >= 0)) j++;
      myTypes.add(JsonElementTypes.NUMBER);
      return j;
    }
    if (Character.isLetter(c)) {
      int j = i;
      while (j < myEnd && Character.isLetterOrDigit(at(j))) j++;
      String word = myBuffer.subSequence(i, j).toString();
      myTypes.add(word.equals("true") ? JsonElementTypes.TRUE : word.equals("false") ? JsonElementTypes.FALSE
                  : word.equals("null") ? JsonElementTypes.NULL : TokenType.BAD_CHARACTER);
      return j;
    }
    int k = "{}[],:".indexOf(c);
    IElementType[] punctuation = {JsonElementTypes.L_CURLY, JsonElementTypes.R_CURLY, JsonElementTypes.L_BRACKET,
      JsonElementTypes.R_BRACKET, JsonElementTypes.COMMA, JsonElementTypes.COLON};
    myTypes.add(k >= 0 ? punctuation[k] : TokenType.BAD_CHARACTER);
    return i + 1;
  }

  @Override public int getState() { return 0; }
  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }
  @Override public int getTokenStart() { return myStarts.get(myIndex); }
  @Override public int getTokenEnd() { return myStarts.get(myIndex + 1); }
  @Override public void advance() { if (myIndex < myTypes.size()) myIndex++; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }
}
