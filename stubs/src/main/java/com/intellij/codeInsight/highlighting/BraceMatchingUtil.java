// Stand-in for the IDE platform: brace matching over highlighter tokens, with the brace pairs of the paired brace matcher
// registered for the file type's language (lang.braceMatcher).
package com.intellij.codeInsight.highlighting;

import com.intellij.lang.BracePair;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.tree.IElementType;
import java.util.ArrayDeque;
import java.util.Deque;

public final class BraceMatchingUtil {
  private BraceMatchingUtil() {
  }

  /** The paired brace matcher registered for the file type's language, or null. */
  private static PairedBraceMatcher pairedMatcher(FileType fileType) {
    if (!(fileType instanceof LanguageFileType)) return null;
    return new LanguageExtension<PairedBraceMatcher>("com.intellij.lang.braceMatcher").forLanguage(((LanguageFileType)fileType).getLanguage());
  }

  public static BraceMatcher getBraceMatcher(FileType fileType, HighlighterIterator iterator) {
    PairedBraceMatcher paired = pairedMatcher(fileType);
    BracePair[] pairs = paired == null ? new BracePair[0] : paired.getPairs();
    return new BraceMatcher() {
      private BracePair pairOf(IElementType t, boolean left) {
        for (BracePair p : pairs) {
          if ((left ? p.getLeftBraceType() : p.getRightBraceType()) == t) return p;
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

  /** Whether the language's matcher lets a brace pair be closed before a token of the context type. */
  public static boolean isPairedBracesAllowedBeforeTypeInFileType(IElementType lbraceType, IElementType contextType, FileType fileType) {
    PairedBraceMatcher paired = pairedMatcher(fileType);
    return paired == null || paired.isPairedBracesAllowedBeforeType(lbraceType, contextType);
  }

  public static boolean matchBrace(CharSequence fileText, FileType fileType, HighlighterIterator iterator, boolean forward) {
    return matchBrace(fileText, fileType, iterator, forward, false);
  }

  /** Moves the iterator from a brace to its matching brace (braces nested between are skipped); true when one was found.
   *  Strict: a brace of another kind closing first means no match; else, as the platform's, such a brace is passed over
   *  unless a brace it pairs with is open (those opened after that one are dropped). */
  public static boolean matchBrace(CharSequence fileText, FileType fileType, HighlighterIterator iterator, boolean forward, boolean isStrict) {
    BraceMatcher matcher = getBraceMatcher(fileType, iterator);
    if (iterator.atEnd() || matcher.getOppositeBraceTokenType(iterator.getTokenType()) == null) return false;
    Deque<IElementType> stack = new ArrayDeque<>();
    while (!iterator.atEnd()) {
      IElementType t = iterator.getTokenType();
      if (forward ? matcher.isLBraceToken(iterator, fileText, fileType) : matcher.isRBraceToken(iterator, fileText, fileType)) {
        stack.push(t);
      }
      else if (forward ? matcher.isRBraceToken(iterator, fileText, fileType) : matcher.isLBraceToken(iterator, fileText, fileType)) {
        if (stack.isEmpty()) return false;
        IElementType top = stack.pop();
        if (!isStrict && !isPair(matcher, forward, top, t) && !stack.contains(matcher.getOppositeBraceTokenType(t))) {
          stack.push(top);
        }
        else {
          while (!isStrict && !isPair(matcher, forward, top, t) && !stack.isEmpty()) top = stack.pop();
          if (!isPair(matcher, forward, top, t)) return false;
          if (stack.isEmpty()) return true;
        }
      }
      if (forward) iterator.advance(); else iterator.retreat();
    }
    return false;
  }

  private static boolean isPair(BraceMatcher matcher, boolean forward, IElementType open, IElementType closing) {
    return forward ? matcher.isPairBraces(open, closing) : matcher.isPairBraces(closing, open);
  }

  /** Going back from the iterator's token: the offset of the leftmost opening brace of the type that is not closed
   *  before the iterator, or -1 (braces of other kinds closed in between are skipped; an unclosed one ends the search). */
  public static int findLeftmostLParen(HighlighterIterator iterator, IElementType lparenTokenType, CharSequence fileText, FileType fileType) {
    BraceMatcher matcher = getBraceMatcher(fileType, iterator);
    int last = -1;
    Deque<IElementType> stack = new ArrayDeque<>();
    for (; !iterator.atEnd(); iterator.retreat()) {
      IElementType t = iterator.getTokenType();
      if (matcher.isLBraceToken(iterator, fileText, fileType)) {
        if (!stack.isEmpty()) {
          if (!matcher.isPairBraces(t, stack.pop())) break;
        }
        else if (t == lparenTokenType) {
          last = iterator.getStart();
        }
        else {
          break;
        }
      }
      else if (matcher.isRBraceToken(iterator, fileText, fileType)) {
        stack.push(t);
      }
    }
    return last;
  }

  /** Going on from the iterator's token (a closing brace of the type): the offset of the rightmost closing brace of that
   *  type not nested in braces opened after it, or -1 (a closing brace of another kind ends the search); the iterator is
   *  left where it was. */
  public static int findRightmostRParen(HighlighterIterator iterator, IElementType rparenTokenType, CharSequence fileText, FileType fileType) {
    BraceMatcher matcher = getBraceMatcher(fileType, iterator);
    int last = -1;
    int balance = 0;
    int moves = 0;
    for (; !iterator.atEnd(); iterator.advance(), moves++) {
      if (matcher.isLBraceToken(iterator, fileText, fileType)) {
        balance++;
      }
      else if (matcher.isRBraceToken(iterator, fileText, fileType)) {
        if (balance > 0) {
          balance--;
        }
        else if (iterator.getTokenType() == rparenTokenType) {
          last = iterator.getStart();
        }
        else {
          break;
        }
      }
    }
    for (int i = 0; i < moves; i++) iterator.retreat();
    return last;
  }
}
