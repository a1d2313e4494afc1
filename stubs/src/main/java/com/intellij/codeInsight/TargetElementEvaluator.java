// Stand-in for the IDE platform: language rules for finding the target element at the caret.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public interface TargetElementEvaluator {
  boolean includeSelfInGotoImplementation(PsiElement element);

  PsiElement getElementByReference(PsiReference ref, int flags);
}
