// Stand-in for the IDE platform: a quote handler whose closing quote may be several characters.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;

public interface MultiCharQuoteHandler extends QuoteHandler {
  CharSequence getClosingQuote(HighlighterIterator iterator, int offset);
}
