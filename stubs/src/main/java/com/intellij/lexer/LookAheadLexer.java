// Stand-in for the IDE platform: a lexer over a base lexer that keeps the tokens it has read ahead in a cache.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class LookAheadLexer extends Lexer {
  private final Lexer myBaseLexer;
  private final List<IElementType> myTypeCache = new ArrayList<>();
  private final List<Integer> myEndOffsetCache = new ArrayList<>();
  private final List<Integer> myStateCache = new ArrayList<>();
  private int myTokenStart;
  private int myBufferEnd;

  public LookAheadLexer(Lexer baseLexer) {
    myBaseLexer = baseLexer;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    myTypeCache.clear();
    myEndOffsetCache.clear();
    myStateCache.clear();
    myTokenStart = startOffset;
    myBufferEnd = endOffset;
    lookAhead(myBaseLexer);
  }

  /** Reads the next token(s) of the base lexer into the cache; subclasses may merge or retype them. */
  public void lookAhead(Lexer baseLexer) {
    advanceAs(baseLexer, baseLexer.getTokenType());
  }

  protected void advanceAs(Lexer lexer, IElementType type) {
    addToken(lexer.getTokenType() == null ? lexer.getBufferEnd() : lexer.getTokenEnd(), type, lexer.getState());
    if (lexer.getTokenType() != null) lexer.advance();
  }

  protected void addToken(int endOffset, IElementType type) {
    addToken(endOffset, type, myBaseLexer.getState());
  }

  private void addToken(int endOffset, IElementType type, int state) {
    myTypeCache.add(type);
    myEndOffsetCache.add(endOffset);
    myStateCache.add(state);
  }

  /** Number of cached tokens; index 0 is the current token. */
  public int getCacheSize() {
    return myTypeCache.size();
  }

  public IElementType getCachedType(int index) {
    return myTypeCache.get(index);
  }

  /** End offset of the cached token at index, which is the start of the one after it. */
  public int getCachedOffset(int index) {
    return myEndOffsetCache.get(index);
  }

  @Override
  public int getState() {
    return myStateCache.isEmpty() ? 0 : myStateCache.get(0);
  }

  @Override
  public IElementType getTokenType() {
    return myTypeCache.isEmpty() ? null : myTypeCache.get(0);
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myEndOffsetCache.isEmpty() ? myTokenStart : myEndOffsetCache.get(0);
  }

  @Override
  public void advance() {
    if (myTypeCache.isEmpty() || myTypeCache.get(0) == null) return;
    myTokenStart = myEndOffsetCache.remove(0);
    myTypeCache.remove(0);
    myStateCache.remove(0);
    if (myTypeCache.isEmpty()) lookAhead(myBaseLexer);
  }

  @Override
  public LexerPosition getCurrentPosition() {
    int offset = myTokenStart;
    int state = getState();
    return new LexerPosition() {
      @Override
      public int getOffset() { return offset; }

      @Override
      public int getState() { return state; }
    };
  }

  @Override
  public void restore(LexerPosition position) {
    start(getBufferSequence(), position.getOffset(), myBufferEnd, position.getState());
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBaseLexer.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
