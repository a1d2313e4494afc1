// Stand-in for the IDE platform: a lexer that joins runs of equal tokens of the given types into one token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class MergingLexerAdapter extends DelegateLexer {
  private final TokenSet myTokensToMerge;
  private IElementType myTokenType;
  private int myState;
  private int myTokenStart;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    super(original);
    myTokensToMerge = tokensToMerge;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myDelegate.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  private void locateToken() {
    if (myTokenType != null) return;
    Lexer orig = myDelegate;
    myTokenType = orig.getTokenType();
    myTokenStart = orig.getTokenStart();
    myState = orig.getState();
    if (myTokenType == null) return;
    orig.advance();
    if (myTokenType != null && myTokensToMerge.contains(myTokenType)) {
      while (orig.getTokenType() == myTokenType) orig.advance();
    }
  }

  @Override
  public LexerPosition getCurrentPosition() {
    int offset = getTokenStart();
    int state = getState();
    return new LexerPosition() {
      @Override public int getOffset() { return offset; }
      @Override public int getState() { return state; }
    };
  }

  @Override
  public void restore(LexerPosition position) {
    // Restarts the delegate at the saved token start and state, where the platform's merging
    // adapter instead restores the delegate's own saved position.
    start(getBufferSequence(), position.getOffset(), getBufferEnd(), position.getState());
  }
}
