// Stand-in for the IDE platform: the lexer-based highlighter of a document.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  HighlighterIterator createIterator(int startOffset);
}
