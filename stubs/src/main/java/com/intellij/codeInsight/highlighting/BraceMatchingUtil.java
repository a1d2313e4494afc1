// Stand-in for the IDE platform: brace matching over highlighter tokens, with the brace pairs of registered matchers.
package com.intellij.codeInsight.highlighting;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.tree.IElementType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BraceMatchingUtil {
  private static final List<PairedBraceMatcher> MATCHERS = new CopyOnWriteArrayList<>();

  private BraceMatchingUtil() {
  }

  /** Registers a language's paired brace matcher (the extension point's list). */
  public static void register(PairedBraceMatcher matcher) {
    MATCHERS.add(matcher);
  }

  public static BraceMatcher getBraceMatcher(FileType fileType, HighlighterIterator iterator) {
    return new BraceMatcher() {
      private BracePair pairOf(IElementType t, boolean left) {
        for (PairedBraceMatcher m : MATCHERS) {
          for (BracePair p : m.getPairs()) {
            if ((left ? p.getLeftBraceType() : p.getRightBraceType()) == t) return p;
          }
        }
        return null;
      }

      @Override public int getBraceTokenGroupId(IElementType tokenType) { return 0; }
      @Override public boolean isLBraceToken(HighlighterIterator it, CharSequence text, FileType ft) { return pairOf(it.getTokenType(), true) != null; }
      @Override public boolean isRBraceToken(HighlighterIterator it, CharSequence text, FileType ft) { return pairOf(it.getTokenType(), false) != null; }
      @Override public boolean isPairBraces(IElementType t1, IElementType t2) { BracePair p = pairOf(t1, true); return p != null && p.getRightBraceType() == t2; }
      @Override public boolean isStructuralBrace(HighlighterIterator it, CharSequence text, FileType ft) {
        BracePair p = pairOf(it.getTokenType(), true);
        if (p == null) p = pairOf(it.getTokenType(), false);
        return p != null && p.isStructural();
      }
      @Override public IElementType getOppositeBraceTokenType(IElementType type) {
        BracePair p = pairOf(type, true);
        if (p != null) return p.getRightBraceType();
        p = pairOf(type, false);
        return p == null ? null : p.getLeftBraceType();
      }
    };
  }

  public static boolean matchBrace(CharSequence fileText, FileType fileType, HighlighterIterator iterator, boolean forward) {
    return matchBrace(fileText, fileType, iterator, forward, false);
  }

  /** Moves the iterator to the matching brace; true when one was found. */
  public static boolean matchBrace(CharSequence fileText, FileType fileType, HighlighterIterator iterator, boolean forward, boolean isStrict) {
    BraceMatcher matcher = getBraceMatcher(fileType, iterator);
    IElementType start = iterator.getTokenType();
    IElementType opposite = matcher.getOppositeBraceTokenType(start);
    if (opposite == null) return false;
    int depth = 0;
    while (!iterator.atEnd()) {
      IElementType t = iterator.getTokenType();
      if (t == start) depth++;
      else if (t == opposite && --depth == 0) return true;
      if (forward) iterator.advance(); else iterator.retreat();
    }
    return false;
  }

  /** The offset of the last closing brace of the type before the iterator's token, or -1. */
  public static int findRightmostRParen(HighlighterIterator iterator, IElementType lparenTokenType, CharSequence fileText, FileType fileType) {
    BraceMatcher matcher = getBraceMatcher(fileType, iterator);
    IElementType rparen = matcher.getOppositeBraceTokenType(lparenTokenType);
    int last = -1;
    int moves = 0;
    while (!iterator.atEnd()) {
      if (iterator.getTokenType() == rparen) last = iterator.getStart();
      iterator.advance();
      moves++;
    }
    for (int i = 0; i < moves; i++) iterator.retreat();
    return last;
  }
}
