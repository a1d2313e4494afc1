// Stand-in for the IDE platform: an update of shown parameter info (current parameter, enabled items).
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;

public interface UpdateParameterInfoContext extends ParameterInfoContext {
  void removeHint();

  void setParameterOwner(PsiElement o);

  PsiElement getParameterOwner();

  void setHighlightedParameter(Object parameter);

  Object getHighlightedParameter();

  void setCurrentParameter(int index);

  boolean isUIComponentEnabled(int index);

  void setUIComponentEnabled(int index, boolean enabled);

  int getParameterListStart();

  Object[] getObjectsToView();

  default boolean isSingleParameterInfo() {
    return false;
  }
}
