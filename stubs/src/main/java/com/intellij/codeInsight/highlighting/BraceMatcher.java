// Stand-in for the IDE platform: tells which tokens are opening and closing braces.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.tree.IElementType;

/**
 * Unlike the platform's BraceMatcher, this one declares neither isPairedBracesAllowedBeforeType
 * nor getCodeConstructStart.
 */
public interface BraceMatcher {
  int getBraceTokenGroupId(IElementType tokenType);

  boolean isLBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isRBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isPairBraces(IElementType tokenType, IElementType tokenType2);

  boolean isStructuralBrace(HighlighterIterator iterator, CharSequence text, FileType fileType);

  IElementType getOppositeBraceTokenType(IElementType type);
}
