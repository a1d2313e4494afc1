// Stand-in for the IDE platform: a request to show parameter info (the items to show, the list start).
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;

public interface CreateParameterInfoContext extends ParameterInfoContext {
  Object[] getItemsToShow();

  void setItemsToShow(Object[] items);

  void showHint(PsiElement element, int offset, ParameterInfoHandler handler);

  int getParameterListStart();

  PsiElement getHighlightedElement();

  void setHighlightedElement(PsiElement elements);
}
