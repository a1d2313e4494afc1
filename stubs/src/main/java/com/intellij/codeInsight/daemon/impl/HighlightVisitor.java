// Stand-in for the IDE platform: a visitor run over a file's elements during highlighting.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface HighlightVisitor {
  boolean suitableForFile(PsiFile file);

  void visit(PsiElement element);

  boolean analyze(PsiFile file, boolean updateWholeFile, HighlightInfoHolder holder, Runnable action);

  HighlightVisitor clone();
}
