// Stand-in for the IDE platform: a range of lines (start inclusive, end exclusive) to move.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.psi.PsiElement;

public class LineRange {
  public final int startLine;
  public final int endLine;
  public PsiElement firstElement;
  public PsiElement lastElement;

  public LineRange(int startLine, int endLine) {
    this.startLine = startLine;
    this.endLine = endLine;
  }

  public LineRange(PsiElement first, PsiElement last) {
    this(lineOf(first, first.getTextRange().getStartOffset()), lineOf(last, last.getTextRange().getEndOffset()) + 1);
    firstElement = first;
    lastElement = last;
  }

  private static int lineOf(PsiElement element, int offset) {
    String text = element.getContainingFile().getText();
    int line = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  public boolean contains(LineRange range) { return startLine <= range.startLine && range.endLine <= endLine; }

  @Override public String toString() { return "line range: [" + startLine + "-" + endLine + "]"; }
}
