// Stand-in for the C-family language engine: its safe delete of C-family elements (no usages searched here, no extra
// elements, no conflicts).
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OCSafeDeleteProcessorDelegate {
  public NonCodeUsageSearchInfo findUsages(PsiElement element, PsiElement[] allElementsToDelete, List<UsageInfo> result) {
    return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
  }

  public Collection<PsiElement> getAdditionalElementsToDelete(PsiElement element, Collection<PsiElement> allElementsToDelete, boolean askUser) {
    return Collections.emptyList();
  }

  public Collection<String> findConflicts(PsiElement element, PsiElement[] allElementsToDelete) {
    return new ArrayList<>();
  }
}
