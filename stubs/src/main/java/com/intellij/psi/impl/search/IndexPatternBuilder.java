// Stand-in for the IDE platform: how TODO patterns are found in a language's comments (the `indexPatternBuilder`
// extensions): the lexer, the comment tokens and the lengths of their start and end markers.
package com.intellij.psi.impl.search;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface IndexPatternBuilder {
  Lexer getIndexingLexer(PsiFile file);

  TokenSet getCommentTokenSet(PsiFile file);

  int getCommentStartDelta(IElementType tokenType);

  int getCommentEndDelta(IElementType tokenType);

  default String getCharsAllowedInContinuationPrefix(IElementType tokenType) {
    return "";
  }
}
