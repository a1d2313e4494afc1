// Stand-in for the IDE platform: a saved place of a lexer (offset and state).
package com.intellij.lexer;

public interface LexerPosition {
  int getOffset();

  int getState();
}
