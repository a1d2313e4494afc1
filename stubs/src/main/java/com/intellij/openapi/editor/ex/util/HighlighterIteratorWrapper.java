// Stand-in for the IDE platform: a highlighter iterator that delegates to another one.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;

public class HighlighterIteratorWrapper implements HighlighterIterator {
  private final HighlighterIterator original;

  public HighlighterIteratorWrapper(HighlighterIterator original) {
    this.original = original;
  }

  @Override public IElementType getTokenType() { return original.getTokenType(); }
  @Override public int getStart() { return original.getStart(); }
  @Override public int getEnd() { return original.getEnd(); }
  @Override public void advance() { original.advance(); }
  @Override public void retreat() { original.retreat(); }
  @Override public boolean atEnd() { return original.atEnd(); }
  @Override public Document getDocument() { return original.getDocument(); }
}
