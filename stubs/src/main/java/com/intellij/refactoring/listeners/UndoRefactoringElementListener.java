// Stand-in for the IDE platform: told when a refactoring of an element was undone.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface UndoRefactoringElementListener {
  void undoElementMovedOrRenamed(PsiElement newElement, String oldQualifiedName);
}
