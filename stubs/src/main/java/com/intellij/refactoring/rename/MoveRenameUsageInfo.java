// Stand-in for the IDE platform: a usage found by Rename/Move (the reference and the element it points at).
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class MoveRenameUsageInfo extends UsageInfo {
  private final PsiElement referencedElement;

  public MoveRenameUsageInfo(PsiReference reference, PsiElement referencedElement) {
    super(reference);
    this.referencedElement = referencedElement;
  }

  public MoveRenameUsageInfo(PsiElement element, PsiReference reference, PsiElement referencedElement) {
    super(element);
    this.referencedElement = referencedElement;
  }

  public PsiElement getReferencedElement() { return referencedElement; }
}
