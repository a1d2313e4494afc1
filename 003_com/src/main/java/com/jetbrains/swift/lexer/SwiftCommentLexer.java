package com.jetbrains.swift.lexer;

import com.intellij.lexer.FlexAdapter;

/**
 * Lexes the inside of one Swift comment for the parser's comment rules (doc-comment tags, parameter
 * lists, DocC symbol links); the tokens are described in _SwiftCommentLexer.flex.
 */
public class SwiftCommentLexer extends FlexAdapter {
  public SwiftCommentLexer() {
    super(new _SwiftCommentLexer());
  }
}
