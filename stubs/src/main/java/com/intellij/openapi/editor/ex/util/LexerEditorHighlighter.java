// Stand-in for the IDE platform: the editor's lexer-based highlighter. The document's text is lexed with the
// highlighting lexer of its file's language when an iterator is asked for (no incremental relexing here).
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final Lexer myLexer;
  private final Document myDocument;

  public LexerEditorHighlighter(Lexer lexer, Document document) {
    myLexer = lexer;
    myDocument = document;
  }

  @Override
  public HighlighterIterator createIterator(int startOffset) {
    CharSequence text = myDocument.getCharsSequence();
    List<IElementType> types = new ArrayList<>();
    List<int[]> ranges = new ArrayList<>();
    if (myLexer != null) {
      myLexer.start(text, 0, text.length(), 0);
      while (myLexer.getTokenType() != null) {
        types.add(myLexer.getTokenType());
        ranges.add(new int[]{myLexer.getTokenStart(), myLexer.getTokenEnd()});
        myLexer.advance();
      }
    }
    // the token holding the offset; at (or past) the text's end, as on the platform, the last token
    int index = 0;
    while (index < ranges.size() - 1 && ranges.get(index)[1] <= startOffset) index++;
    int start = index;
    return new HighlighterIterator() {
      int i = start;

      @Override public IElementType getTokenType() { return types.get(i); }
      @Override public int getStart() { return ranges.get(i)[0]; }
      @Override public int getEnd() { return ranges.get(i)[1]; }
      @Override public void advance() { i++; }
      @Override public void retreat() { i--; }
      @Override public boolean atEnd() { return i < 0 || i >= types.size(); }
      @Override public Document getDocument() { return myDocument; }
    };
  }
}
