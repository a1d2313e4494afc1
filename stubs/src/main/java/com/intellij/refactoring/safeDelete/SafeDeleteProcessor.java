// Stand-in for the IDE platform: the safe delete refactoring (its default test of a usage lying inside what is deleted).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public final class SafeDeleteProcessor {
  private SafeDeleteProcessor() {
  }

  /** A usage is inside what is deleted when one of the deleted elements contains it. */
  public static Condition<PsiElement> getDefaultInsideDeletedCondition(PsiElement[] elements) {
    return usage -> {
      for (PsiElement element : elements) {
        if (PsiTreeUtil.isAncestor(element, usage, false)) return true;
      }
      return false;
    };
  }
}
