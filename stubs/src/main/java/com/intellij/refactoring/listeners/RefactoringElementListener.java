// Stand-in for the IDE platform: told when a refactoring moved or renamed an element.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListener {
  RefactoringElementListener DEAF = new RefactoringElementListener() {
    @Override public void elementMoved(PsiElement newElement) { }
    @Override public void elementRenamed(PsiElement newElement) { }
  };

  void elementMoved(PsiElement newElement);

  void elementRenamed(PsiElement newElement);
}
