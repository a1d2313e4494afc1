// Stand-in for the IDE platform: a Move refactoring for some elements.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public abstract class MoveHandlerDelegate {
  public boolean canMove(PsiElement[] elements, PsiElement targetContainer, PsiReference reference) {
    return isValidTarget(targetContainer, elements);
  }

  public boolean canMove(DataContext dataContext) {
    return false;
  }

  public boolean isValidTarget(PsiElement targetElement, PsiElement[] sources) {
    return false;
  }

  /** The elements that really move for these (the sources as they are here). */
  public PsiElement[] adjustForMove(Project project, PsiElement[] sourceElements, PsiElement targetElement) {
    return sourceElements;
  }

  public void doMove(Project project, PsiElement[] elements, PsiElement targetContainer, MoveCallback callback) {
  }

}
