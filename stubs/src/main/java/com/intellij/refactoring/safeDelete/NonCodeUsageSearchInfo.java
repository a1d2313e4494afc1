// Stand-in for the IDE platform: how safe delete searches the non-code usages of an element (which usages lie inside
// what is deleted anyway, and the elements searched).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public class NonCodeUsageSearchInfo {
  private final Condition<PsiElement> myInsideDeletedCondition;
  private final PsiElement[] myElementsToSearch;

  public NonCodeUsageSearchInfo(Condition<PsiElement> insideDeletedCondition, PsiElement... elementsToSearch) {
    myInsideDeletedCondition = insideDeletedCondition;
    myElementsToSearch = elementsToSearch;
  }

  public Condition<PsiElement> getInsideDeletedCondition() {
    return myInsideDeletedCondition;
  }

  public PsiElement[] getElementsToSearch() {
    return myElementsToSearch;
  }
}
