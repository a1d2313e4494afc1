// Stand-in for the IDE platform: a Copy refactoring for some elements (extension point refactoring.copyHandler).
package com.intellij.refactoring.copy;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public abstract class CopyHandlerDelegateBase {
  public boolean canCopy(PsiElement[] elements) {
    return canCopy(elements, false);
  }

  public boolean canCopy(PsiElement[] elements, boolean fromUpdate) {
    return false;
  }

  /** Copies the elements into the folder (the default target of the copy dialog, taken as it is). */
  public abstract void doCopy(PsiElement[] elements, PsiDirectory defaultTargetDirectory);

  public void doClone(PsiElement element) {
  }
}
