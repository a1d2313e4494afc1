// Stand-in for the IDE platform's XML support: the XML highlighter. No XML lexer can be had here: the text is one
// token of XML text, shown with no colors.
package com.intellij.ide.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

/**
 * An empty range gives no token, the state is always 0, and advance ends the stream after the
 * single token.
 */
public class XmlFileHighlighter implements SyntaxHighlighter {
  private static final IElementType XML_TEXT = new IElementType("XML_TEXT", XMLLanguage.INSTANCE);

  @Override
  public Lexer getHighlightingLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private boolean myDone;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myDone = startOffset >= endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public IElementType getTokenType() {
        return myDone ? null : XML_TEXT;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myDone ? myStart : myEnd;
      }

      @Override
      public void advance() {
        myStart = myEnd;
        myDone = true;
      }

      @Override
      public CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myEnd;
      }
    };
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
