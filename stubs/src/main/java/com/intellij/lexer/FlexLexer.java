// Stand-in for the IDE platform: the interface of a JFlex-generated lexer, driven by FlexAdapter.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  /** The next token's type; null at the end of the range. */
  IElementType advance() throws IOException;

  /** Starts lexing buf[start, end) in the given state; offsets are offsets in buf. */
  void reset(CharSequence buf, int start, int end, int initialState);
}
